/*
 * Takes one scene entry from loading its activity config to showing it in a WebView, and serves
 * its interactive and mission queries. load() checks the SDK state, context and entry id, then
 * gives a SceneLoader a callback and queues a SceneLoadRunnable. That callback stores the
 * ActivityInfo and puts the entry view from generateEntryView() into the container. The render
 * result arrives separately through statusCallback, and reportLoaded() combines it with the loaded
 * config to decide whether the listener hears onLoaded or onLoadFailed. generateContentView builds
 * the WebView and a JsHandlerImpl renderer that share this scene's ActivityInfo; the lifecycle,
 * task and interactive methods later read both, so they expect loading and view generation to have
 * run first.
 */
package com.prirato.sdk.core.scene;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.prirato.base.ROXUser;
import com.prirato.base.PriraTo;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.event.IntStat;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.base.roxhttp.ThreadManager;
import com.prirato.sdk.R;
import com.prirato.sdk.RichOXH5Error;
import com.prirato.sdk.core.callback.EnterCallback;
import com.prirato.sdk.core.callback.ExitCallback;
import com.prirato.sdk.core.manager.SdkManager;
import com.prirato.sdk.core.config.StatusCallback;
import com.prirato.sdk.core.util.SceneUtils;
import com.prirato.sdk.core.model.ActivityInfo;
import com.prirato.sdk.core.model.SceneAdUnit;
import com.prirato.sdk.core.model.SceneData;
import com.prirato.sdk.core.interactive.ActivityMissionListener;
import com.prirato.sdk.core.interactive.InterActiveInfo;
import com.prirato.sdk.core.interactive.InterActiveListener;
import com.prirato.sdk.core.interactive.InterActiveURL;
import com.prirato.sdk.core.interactive.MissionInfo;
import com.prirato.sdk.core.jsbridge.SceneLoader;
import com.prirato.sdk.core.jsbridge.JsHandlerImpl;
import com.prirato.sdk.core.jsbridge.UserCountryCodeCallback;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.common.EventReporter;
import com.prirato.sdk.core.webview.TxWebView;
import com.prirato.sdk.core.webview.LocalResourceWebViewClient;
import com.prirato.sdk.core.jsbridge.RewardDispatcher;
import com.prirato.sdk.core.jsbridge.SceneLoadRunnable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultScene {

    public Context context;
    public ActivityInfo activityInfo;
    public TxWebView webView;
    public String appEntryId;
    /**
     * Created only by generateContentView. play, setExitCallback and submitInterActiveTask
     * dereference it directly, so they need a content view to exist first. onResume and onPause
     * reach it only after setRenderStatus(true).
     */
    public JsHandlerImpl renderer;
    public SceneData gameInfo;
    public final String tag = getClass().getSimpleName();
    /**
     * Set true only in reportLoaded, when rendering succeeded and a listener is attached. isReady
     * also rejects it while the current time is outside the activity window.
     */
    public boolean ready;
    /**
     * Bound to the main looper, so the render timeout posted in generateContentView runs on the UI
     * thread whatever thread created the scene.
     */
    public Handler handler;
    public ViewGroup container;
    /**
     * Guards load() against re-entry. A failed load clears it, and reportLoaded does once a
     * render status has been received.
     */
    public boolean loading;
    public SceneLoader loader;
    public SceneListener sceneListener;
    public View enterView;
    /**
     * Stays -1 until setOrientation is called; nothing in this class reads the value.
     */
    public int orientation = -1;
    public Activity activity;
    /**
     * Set through setRenderStatus; it decides whether resume and pause events are forwarded to the
     * page.
     */
    public boolean rendered;
    /**
     * Set true when the loaded event is delivered to the listener; callers reset it through
     * setInfoUpdated.
     */
    public boolean infoUpdated;
    public InterActiveListener interActiveListener;
    public ActivityMissionListener missionListener;

    /**
     * Receives the render outcome from outside the scene and only records it. reportLoaded acts on
     * the recorded values later.
     */
    public EnterCallback statusCallback = new EnterCallback() {
        @Override
        public void status(boolean success, String error) {
            if (success) {
                renderSucceeded = true;
            } else {
                renderSucceeded = false;
                renderError = error;
            }
            // Set last, after success and error are stored, because reportLoaded checks this flag
            // before it reads them.
            renderCallbackReceived = true;
        }
    };
    public boolean renderSucceeded;
    public String renderError;
    public boolean renderCallbackReceived;

    /**
     * Only stores references; nothing is fetched until load() is called.
     */
    public DefaultScene(Context context, String appEntryId, ViewGroup container) {
        this.context = context;
        this.appEntryId = appEntryId;
        this.container = container;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Returns null here, so after a successful load the success callback leaves the container
     * empty.
     */
    public View generateEntryView() {
        return null;
    }

    /**
     * Empty in this class, so calling it releases nothing.
     */
    public void destroy() {
    }

    /**
     * Returns true only when both dates parse and the current time is after the end or before the
     * start, that is, outside the window. If either string is missing or does not match the
     * yyyy-MM-dd HH:mm:ss pattern, the result is false. isReady then relies on the ready flag
     * alone.
     */
    public boolean isInActivePeriod(){
        if(activityInfo == null)return false;
        String startTime = activityInfo.startTime;
        String endTime = activityInfo.endTime;
        Date start = null,stop = null;
        try {
            // A fresh formatter is built for each parse and uses the device's default time zone. A
            // parse failure leaves the date null instead of aborting the check.
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            start = sd.parse(startTime);
        }catch (Exception ignored){
        }
        try {
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            stop = sd.parse(endTime);
        }catch (Exception ignored){
        }
        Date now = new Date();
        // Example: with a start earlier today and an end tomorrow, neither now.after(stop) nor
        // now.before(start) holds, so false is returned and the scene may count as ready.
        return start != null && stop != null && (now.after(stop) || now.before(start));
    }

    /**
     * Builds the base params from the entry id and the given info (null when no config is known
     * yet). It adds the code and the message as strings, then sends event 1003.
     */
    public void reportEntryFailed(ActivityInfo info, int errorCode, String errorCodeStr) {
        Map<String, Object> data = SceneUtils.buildReportParams(getAppEntryId(), info);
        data.put("code", String.valueOf(errorCode));
        data.put("msg", errorCodeStr);
        IntStat.reportEvent(1003,
                "ox_sdk_scene_entrance_failed", "", data);
    }

    /**
     * Starts an asynchronous config load. Results reach sceneListener through reportLoaded or
     * reportLoadFailed.
     */
    public void load() {
        // Each failed precondition tells the listener and also sends an entrance-failed event with
        // code 1000, using the same number as its message; a null context, for example, gives
        // message "1002". These checks run before the loading guard, so they fire even while a
        // load is in progress.
        if (!SdkManager.getInstance().isInitialized()) {
            Logger.logDebug(tag, "rox not init, will return");
            reportLoadFailed(RichOXH5Error.INVALID_PARAMS(String.valueOf(1001)));
            reportEntryFailed(null, 1000, String.valueOf(1001));
            return;
        }
        if (context == null) {
            Logger.logError(tag, "rox load scene null context");
            reportLoadFailed(RichOXH5Error.INVALID_PARAMS(String.valueOf(1002)));
            reportEntryFailed(null, 1000, String.valueOf(1002));
            return;
        }

        if (TextUtils.isEmpty(appEntryId)) {
            Logger.logDebug(tag, "rox entry id is null");
            reportLoadFailed(RichOXH5Error.INVALID_PARAMS(String.valueOf(1003)));
            reportEntryFailed(null, 1000, String.valueOf(1003));
            return;
        }

        Log.d("rox", "rox begin to load rox activity config");
        Logger.logDebug(tag, "begin to load rox activity config");
        // A second call during a load is dropped silently. Otherwise every per-load flag is reset,
        // so an earlier load's result cannot mark this one as rendered or ready.
        if (loading) {
            Logger.logDebug(tag, "rox is already loading ......");
            return ;
        } else {
            loading = true;
            renderSucceeded = false;
            renderCallbackReceived = false;
            ready = false;
            rendered = false;
        }

        IntStat.reportEvent(1001,
                "ox_sdk_scene_entrance_request", "", SceneUtils.buildReportParams(getAppEntryId(), (ActivityInfo) null));

        //获取开始时间
        final long startTime = System.currentTimeMillis();
        loader = new SceneLoader(context, getAppEntryId());
        final SceneLoadCallback loadCallback = new SceneLoadCallback() {
            @Override
            public void success(ActivityInfo info) {
                // Stores the config first, so reportLoaded and the entry view can read it. If no
                // render status has arrived yet, reportLoaded returns at once and loading stays
                // true.
                Logger.logDebug("DefaultGame", "get the game info: " + info.toString());
                activityInfo = info;
                gameInfo = loader.sceneData;
                reportLoaded();
                IntStat.reportEvent(IntStat.EVENT_CODE_SCENE_ENTRANCE_LOADED,
                        IntStat.EVENT_SCENE_ENTRANCE_LOADED,
                        "", SceneUtils.buildReportParams(getAppEntryId(), info));
                IntStat.reportEvent(IntStat.EVENT_CODE_SCENE_RENDER_START,
                        IntStat.EVENT_SCENE_RENDER_START, "", SceneUtils.buildReportParams(getAppEntryId(), info));
                // Removes any earlier entry view. If generateEntryView returns null, or the scene has
                // no container, nothing is added.
                if (container != null) container.removeAllViews();
                enterView = generateEntryView();
                if(enterView != null && container != null){
                    container.addView(enterView);
                }
            }

            @Override
            public void failed(RichOXH5Error error) {
                loading = false;
                // An entrance-failed event is sent only when the error carries a message, but the
                // listener is always told.
                if (!TextUtils.isEmpty(error.getMessage())) {
                    reportEntryFailed(null, 1000, error.getMessage());
                }
                reportLoadFailed(error);
            }

            @Override
            public void complete() {

                long delayed = System.currentTimeMillis() - startTime;
                Logger.logDebug(tag, "complete load at " + System.currentTimeMillis());
                Logger.logDebug(tag, "complete load delay at " + delayed);
                IntStat.reportEvent(IntStat.EVENT_CODE_SCENE_REQUEST_COMPLETE,
                        IntStat.EVENT_SCENE_REQUEST_COMPLETE, "",
                        SceneUtils.buildReportParams(getAppEntryId(), (ActivityInfo) null));
                // When no config arrived, the thread that calls complete() waits 5000 ms. If
                // loading is still set after the wait, an empty-config failure goes to both the
                // listener and the event stream. If loading was cleared in the meantime, nothing
                // is reported.
                if (activityInfo == null) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (loading) {
                        Logger.logDebug(tag, "rox load complete but failed");
                        reportEntryFailed(null, 1000, String.valueOf(RoxError.ERROR_EMPTY_ACTIVITY_CONFIG_INFO));
                        reportLoadFailed(RichOXH5Error.INVALID_PARAMS(String.valueOf(RoxError.ERROR_EMPTY_ACTIVITY_CONFIG_INFO)));
                        return;
                    }
                }
            }
        };
        // The callback is attached before any fetch starts, so results from fetchConfig can reach
        // it.
        loader.loadCallback = loadCallback;
        Logger.logDebug("SceneLoadImpl", "begin to fetch rox config inner");
        // The country code is cached in the "prirato_h5_local_config_path" preferences file.
        SharedPreferences sharedPreferences = loader.context.getSharedPreferences("prirato_h5_local_config_path", Context.MODE_PRIVATE);
        // Sources are tried in order: the cached code, then PriraTo's current code (saved for next
        // time), then a user-info lookup when a user id exists. With none of these, config is
        // fetched without a code. Only the user-info branch skips the immediate localConfig.load
        // and fetchConfig, passing the loader to UserCountryCodeCallback instead.
        if (!TextUtils.isEmpty(sharedPreferences.getString("prirato_h5_country_code", ""))) {
            Logger.logDebug("SceneLoadImpl", "h5 get local country code");
            loader.localConfig.load();
            loader.fetchConfig();
        } else {
            String countryCode = PriraTo.getCountryCode();
            if (!TextUtils.isEmpty(countryCode)) {
                sharedPreferences.edit().putString("prirato_h5_country_code", countryCode).apply();
                loader.localConfig.load();
                loader.fetchConfig();
            } else if (!TextUtils.isEmpty(PriraTo.getUserId())) {
                // the country code is taken from the user info once it arrives
                ROXUser.getUserInfo(new UserCountryCodeCallback(loader, sharedPreferences));
            } else {
                loader.localConfig.load();
                loader.fetchConfig();
            }
        }
        // Queued in every branch, including the user-info branch, after the fetch has started or
        // been handed off.
        ThreadManager.getInstance().addTask(new SceneLoadRunnable(loader, loadCallback));
    }

    /**
     * Builds the content WebView with no timeout. Its status callback only sends render success or
     * failure events and notifies no listener. It reads adUnits, id and url from activityInfo, so
     * a config must already be loaded.
     */
    public View generateContentView() {
        Logger.logDebug(tag, "Begin to render webview");
        Logger.logDebug(tag, "Generate view begin at " + System.currentTimeMillis());
        webView = new TxWebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SceneUtils.setupWebView(context, webView);
        String originUserAgent = webView.getSettings().getUserAgentString();
        // Appends the SDK marker directly to the default user agent, with no separator.
        String customUA = originUserAgent + "PriraTo/2.2.4";
        webView.getSettings().setUserAgentString(customUA);
        renderer = new JsHandlerImpl(context, webView);
        // The renderer gets the same scene data, config, ad units and ids that the scene holds, so
        // page calls act on this activity.
        renderer.gameInfo = gameInfo;
        renderer.activityInfo = activityInfo;
        renderer.adUnits = activityInfo.adUnits;
        renderer.reportKey = appEntryId;
        renderer.activityId = activityInfo.id;
        final StatusCallback statusCallback = new StatusCallback() {
            @Override
            public void status(boolean success, int code, String msg) {
                if (success) {
                    Logger.logDebug(tag, "Generate view success at " + System.currentTimeMillis());
                    IntStat.reportEvent(1004, "ox_sdk_scene_render_success",
                            "", SceneUtils.buildReportParams(getAppEntryId(), activityInfo));
                } else {
                    Map<String, Object> data = SceneUtils.buildReportParams(getAppEntryId(), activityInfo);
                    data.put("code", String.valueOf(code));
                    data.put("msg", msg);
                    IntStat.reportEvent(1005,
                            "ox_sdk_scene_render_failed", "", data);
                }
            }
        };
        renderer.statusCallback = statusCallback;
        // The client is set before loadUrl, so the very first page request already goes through
        // LocalResourceWebViewClient.
        webView.setWebViewClient(new LocalResourceWebViewClient(context, this.renderer));
        webView.loadUrl(activityInfo.url);
        return webView;
    }

    /**
     * Variant that takes the caller's StatusCallback. It also passes the share callbacks and any
     * interactive listener to the renderer, and arms a render timeout.
     */
    public View generateContentView(final StatusCallback statusCallback) {
        // The start and end events surround only the WebView setup, not the page load, and are
        // sent only while webViewEventEnabled is on.
        if (SdkManager.getInstance().webViewEventEnabled) {
            IntStat.reportEvent(1016,
                    "ox_sdk_webview_start", "", SceneUtils.buildReportParams(getAppEntryId(), getActivityInfo()));
        }
        webView = new TxWebView(context);
        // ARGB 0 is fully transparent, so the container's background shows until the page paints.
        webView.setBackgroundColor(0);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SceneUtils.setupWebView(context, webView);
        String originUserAgent = webView.getSettings().getUserAgentString();
        String customUA = originUserAgent + "PriraTo/2.2.4";
        webView.getSettings().setUserAgentString(customUA);
        renderer = new JsHandlerImpl(context, webView);
        renderer.gameInfo = gameInfo;
        renderer.activityInfo = activityInfo;
        renderer.adUnits = activityInfo.adUnits;
        renderer.reportKey = appEntryId;
        renderer.activityId = activityInfo.id;
        renderer.statusCallback = statusCallback;
        renderer.shareCallback = SdkManager.getInstance().shareCallback;
        renderer.shareCallbackNew = SdkManager.getInstance().shareNewCallback;
        // Copies only a listener that was set earlier. setInterActiveListener also pushes a later
        // listener onto the renderer.
        if (interActiveListener != null) {
            renderer.interActiveListener = interActiveListener;
        }
        webView.setWebViewClient(new LocalResourceWebViewClient(context, this.renderer));
        if (SdkManager.getInstance().webViewEventEnabled) {
            IntStat.reportEvent(1017,
                    "ox_sdk_webview_end", "", SceneUtils.buildReportParams(getAppEntryId(), getActivityInfo()));
        }
        webView.loadUrl(activityInfo.url);
        // report a timeout if the page has not answered within 15 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The renderer field is read when the runnable fires, 15 * 1000 = 15000 ms later,
                // not when it is posted. If the view was rebuilt in between, the newer renderer's
                // flag is tested. Nothing cancels the post, so it runs once for every call.
                if (renderer.firstMessage) {
                    if (statusCallback != null) {
                        statusCallback.status(false, 3002, context.getResources().getString(R.string.rox_load_timeout));
                    }
                }
            }
        }, 15 * 1000);
        return webView;
    }

    public View getEnterView() {
        return enterView;
    }

    public SceneData getGameInfo() {
        return gameInfo;
    }

    /**
     * Outside the activity window the scene reports not ready even after a successful load. Every
     * interactive method and the mission fetch check this first.
     */
    public boolean isReady() {
        if(isInActivePeriod())return false;
        return ready;
    }

    /**
     * Only notifies the listener and sends no event. Callers pair it with reportEntryFailed when
     * an event is wanted.
     */
    public void reportLoadFailed(RichOXH5Error error) {
        Logger.logDebug(tag, "reportLoadFailed");
        if (sceneListener != null) {
            Logger.logDebug(tag, "the listener not null and load failed");
            sceneListener.onLoadFailed(error);
        }
    }

    public void reportLoaded() {
        // Does nothing until statusCallback has recorded a render result, and in that case loading
        // stays set.
        if (!renderCallbackReceived) return;
        loading = false;
        // On success with a listener attached, it sets ready, calls onLoaded, sets infoUpdated and
        // sends the loaded event. Without a listener, ready stays false, so isReady keeps
        // returning false.
        if (renderSucceeded) {
            Logger.logDebug(tag, "reportLoaded");
            SceneListener listener = sceneListener;
            if (listener != null) {
                ready = true;
                listener.onLoaded();
                infoUpdated = true;
                EventReporter.reportEvent(context, "ox_sdk_scene_entrance_loaded", getActivityInfo().id, getAppEntryId());
            }
            // Preloads every ad unit of type 1 through RewardDispatcher, passing the full list
            // each time, and skips other types. This runs even when no listener is set.
            ActivityInfo info = activityInfo;
            if (info != null) {
                ArrayList<SceneAdUnit> adUnitList = info.adUnits;
                for (SceneAdUnit adUnit : adUnitList) {
                    if (adUnit.type == 1) {
                        RewardDispatcher.getInstance().preloadAd(getContext(),null, adUnit.id, adUnitList, null);
                    }
                }
            }
        } else {
            // On a failed render, the recorded error text, or "3001" when it is empty, goes both
            // to the listener as a render error and to an entrance-failed event with code 3000.
            if(!TextUtils.isEmpty(renderError)){
                reportLoadFailed(RichOXH5Error.RENDER_ERROR(renderError));
                reportEntryFailed(getActivityInfo(),3000,renderError);
            }else{
                reportLoadFailed(RichOXH5Error.RENDER_ERROR(String.valueOf(3001)));
                reportEntryFailed(getActivityInfo(),3000,String.valueOf(3001));
            }
        }
    }

    public void reportShown() {
        Logger.logDebug(tag, "reportShown");
        SceneListener listener = sceneListener;
        if (listener != null) {
            Logger.logDebug(tag, "the listener not null and shown");
            listener.onShown();
        }
        // Reads the id from getActivityInfo(), so a loaded config is needed even when no listener
        // is set.
        EventReporter.reportEvent(context, "ox_sdk_scene_imp", getActivityInfo().id, getAppEntryId());
    }

    /**
     * Needs a renderer, so generateContentView must have run first.
     */
    public void play() {
        renderer.triggerEvent3001();
    }

    public void onResume() {
        // Page events are sent only after setRenderStatus(true), so a scene that never rendered
        // ignores lifecycle calls.
        if (rendered) {
            renderer.triggerEvent3003();
        }
    }

    public void onPause() {
        if (rendered) {
            renderer.triggerEvent3002();
        }
    }

    public void reportClose() {
        Logger.logDebug(tag, "reportClose");
        SceneListener listener = sceneListener;
        if (listener != null) {
            Logger.logDebug(tag, "the listener not null and close");
            listener.onClose();
        }
    }

    public void reportClick() {
        Logger.logDebug(tag, "reportClick");
        SceneListener listener = sceneListener;
        if (listener != null) {
            Logger.logDebug(tag, "the listener not null and clicked");
            listener.onClick();
        }
        // Like the impression event, this reads the loaded config's id whether or not a listener
        // is set.
        EventReporter.reportEvent(context, "ox_sdk_scene_entrance_click", getActivityInfo().id, getAppEntryId());
    }

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public Context getContext() {
        return context;
    }

    public String getAppEntryId() {
        return appEntryId;
    }

    public View getActView() {
        return webView;
    }

    public void setSceneListener(SceneListener sceneListener) {
        this.sceneListener = sceneListener;
    }

    public EnterCallback getEnterCallback() {
        return statusCallback;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setExitCallback(ExitCallback exitCallback) {
        // Writes straight onto the renderer, so it must be called after a content view has been
        // generated.
        renderer.exitCallback = exitCallback;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Neither generateContentView copies the activity onto the renderer it creates, so calling
        // this after the view is built is what gives the renderer an Activity.
        if (renderer != null) renderer.activity = this.activity;
    }

    public void setRenderStatus(boolean rendered) {
        this.rendered = rendered;
    }

    public SceneListener getSceneListener() {
        return sceneListener;
    }


    /**
     * 设置Mission的update监听
     */
    public void setMissionListener(ActivityMissionListener missionListener) {
        this.missionListener = missionListener;
    }

    /**
     * 设置InterActive的监听
     */
    public void setInterActiveListener(InterActiveListener interActiveListener) {
        Logger.logDebug(tag, "InterActive: setInterActiveListener");
        // Stored on the scene so the next generateContentView(StatusCallback) copies it, and
        // pushed at once to any current renderer.
        this.interActiveListener = interActiveListener;
        if (this.renderer != null) {
            this.renderer.interActiveListener = this.interActiveListener;
        }
    }

    /**
     * 是否是互动活动
     */
    public boolean isInterActive(String activityId) {
        // Matches only for a ready scene whose config is interactive and whose activity id
        // equals the given id. activityId must not be null, because equals is called on it.
        Logger.logDebug(tag, "InterActive: isInterActive and name " + activityId);
        if (!isReady()) return false;
        return activityInfo != null && activityInfo.interActive
                && activityId.equals(activityInfo.id);
    }

    /**
     * 获取互动广告的基本cfg
     */
    public void loadInterActiveInfo() {
        Logger.logDebug(tag, "InterActive: loadInterActiveInfo");
        // A scene that is not ready gets no initialized callback at all. Otherwise the profile is
        // fetched on a ThreadManager thread.
        if (!isReady()) return;
        ThreadManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String baseUrl = InterActiveURL.getAppProfileUrl(context);
                // With no profile URL, the listener is told false and a failure event with code
                // -102 is sent.
                if (TextUtils.isEmpty(baseUrl)) {
                    if (interActiveListener != null) {
                        interActiveListener.initialized(false, null);
                    }
                    Map<String, Object> failedData = SceneUtils.buildReportParams(getAppEntryId(), activityInfo);
                    failedData.put("code", String.valueOf(-102));
                    IntStat.reportEvent(1301, "ox_sdk_inter_active_fetch_profile_failed",
                            "", failedData);
                    return;

                }
                Map<String, Object> map = CommonHelper.generateBaseParams(context);
                map.put("activity_id", activityInfo.id);
                // The query holds the base params plus activity_id, and the same PriraTo header
                // goes into both the URL builder and the request.
                String realUrl = HttpUtils.generateGetUrl(baseUrl, HttpUtils.generatePriraToHeader(),map);
                JsonRequestHelper.get(realUrl, HttpUtils.generatePriraToHeader(), new JsonRequestHelper.OnRequestListener() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            Logger.logDebug(tag, "Get ROX InterActive info success and the result is " + json);
                            JSONObject profileJson = new JSONObject(json);
                            int code = profileJson.optInt("code");
                            // Only code 0 counts as success. Example: data
                            // {"app_water_trigged":1,"app_daily_water":3,"app_daily_total":5}
                            // gives triggered true, current 3 and max 5; a trigger value of 0
                            // gives false.
                            if (code == 0) {
                                JSONObject dataJson = profileJson.optJSONObject("data");
                                int triggerStatus = dataJson.optInt("app_water_trigged");
                                int currentNumber = dataJson.optInt("app_daily_water");
                                int maxNumber = dataJson.optInt("app_daily_total");
                                InterActiveInfo interActiveInfo = new InterActiveInfo();
                                if (triggerStatus == 0) {
                                    interActiveInfo.setTriggeredStatus(false);
                                } else {
                                    interActiveInfo.setTriggeredStatus(true);
                                }
                                interActiveInfo.setCurrentNumber(currentNumber);
                                interActiveInfo.setMaxNumber(maxNumber);
                                Logger.logDebug(tag, "the interactive info is: " + interActiveInfo.toString());
                                if (interActiveListener != null) {
                                    interActiveListener.initialized(true, interActiveInfo);
                                }
                                IntStat.reportEvent(1300,
                                        "ox_sdk_inter_active_fetch_profile_success", "", SceneUtils.buildReportParams(getAppEntryId(), activityInfo));
                            } else {
                                // For a nonzero server code, the listener is told false and the
                                // event carries the server's code and msg.
                                if (interActiveListener != null) {
                                    interActiveListener.initialized(false, null);
                                }
                                Map<String, Object> failedData = SceneUtils.buildReportParams(getAppEntryId(), activityInfo);
                                failedData.put("code", String.valueOf(code));
                                failedData.put("msg", profileJson.optString("msg"));
                                IntStat.reportEvent(1301, "ox_sdk_inter_active_fetch_profile_failed",
                                        "", failedData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that cannot be parsed is reported with code -101.
                            if (interActiveListener != null) {
                                interActiveListener.initialized(false, null);
                            }
                            Map<String, Object> failedData = SceneUtils.buildReportParams(getAppEntryId(), activityInfo);
                            failedData.put("code", String.valueOf(-101));
                            IntStat.reportEvent(1301, "ox_sdk_inter_active_fetch_profile_failed",
                                    "", failedData);
                        }
                    }

                    @Override
                    public void onFail(int error) {
                        // A transport failure passes the request's error number as the event code.
                        if (interActiveListener != null) {
                            interActiveListener.initialized(false, null);
                        }
                        Map<String, Object> failedData = SceneUtils.buildReportParams(getAppEntryId(), activityInfo);
                        failedData.put("code", String.valueOf(error));
                        IntStat.reportEvent(1301, "ox_sdk_inter_active_fetch_profile_failed",
                                "", failedData);
                    }
                });
            }
        });
    }

    /**
     * 获取互动任务的状态
     */
    public void fetchInterActiveTaskStatus(final int taskId) {
        // Looks up one task in the daily task list and reports it through updateStatusFormH5. An
        // empty URL, a request failure, a nonzero code or a task that is not found all produce no
        // callback.
        Logger.logDebug(tag, "InterActive: fetchInterActiveTaskInfo and taskId " + taskId);
        if (!isReady()) return;
        ThreadManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                //获取每日任务
                String url = InterActiveURL.getFetchDailyTaskUrl(context);
                if (TextUtils.isEmpty(url)) return;
                Map<String, Object> map = CommonHelper.generateBaseParams(context);
                map.put("activity_id", activityInfo.id);
                String realUrl = HttpUtils.generateGetUrl(url, HttpUtils.generatePriraToHeader(), map);
                JsonRequestHelper.get(realUrl, HttpUtils.generatePriraToHeader(), new JsonRequestHelper.OnRequestListener() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            Logger.logDebug(tag, "ROX InterActive fetchInterActiveTaskInfo success and the result is " + json);
                            JSONObject dataJson = new JSONObject(json);
                            int code = dataJson.optInt("code");
                            if (code == 0) {
                                JSONObject dataObj = dataJson.optJSONObject("data");
                                JSONArray taskList = dataObj.optJSONArray("task_list");
                                if (taskList != null) {
                                    int length = taskList.length();
                                    JSONObject task;
                                    for (int i = 0; i < length; i++) {
                                        task = taskList.getJSONObject(i);
                                        int id = task.optInt("task_id");
                                        if (id == taskId) {
                                            int current = task.optInt("current_num");
                                            int status = task.optInt("status");
                                            if (interActiveListener != null) {
                                                // Status 2 is passed as done, and any other status
                                                // as not done, with current_num as progress.
                                                // Example: {"task_id":7,"current_num":2,"status":2}
                                                // with taskId 7 calls updateStatusFormH5(7, true,
                                                // 2).
                                                if (status == 2) {
                                                    interActiveListener.updateStatusFormH5(taskId, true, current);
                                                } else {
                                                    interActiveListener.updateStatusFormH5(taskId, false, current);
                                                }
                                            }
                                            // Stops at the first matching entry, so later entries
                                            // with the same task_id are ignored.
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int error) {
                    }
                });

            }
        });

    }

    public void setInfoUpdated(boolean infoUpdated) {
        this.infoUpdated = infoUpdated;
    }

    public boolean isInfoUpdated() {
        return infoUpdated;
    }

    /**
     * 提交任务
     * @param taskId 任务id
     */
    public void submitInterActiveTask(final int taskId) {
        Logger.logDebug(tag, "InterActive: submitInterActiveTask and taskId " + taskId);
        // When ready, the renderer call runs on a ThreadManager thread, not the main thread.
        if (!isReady()) return;
        ThreadManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                new DailyTaskSubmitTask(DefaultScene.this, taskId).run();
                renderer.triggerSubmitTaskCallbackForH5(taskId);
            }
        });
    }

    /**
     * 获取Mission的当前状态
     */
    public void fetchActivityMissionStatus(int conditionType, int conditionCount) {
        // Every call sends a fetch event first, then at most one success or failure event. params
        // is never changed after setup; each event gets its own copy, so keys added for one event
        // never reach another.
        Logger.logDebug(tag, "InterActive: fetch activity mission status and type: " + conditionType + " count: " + conditionCount);
        final Map<String, Object> params = SceneUtils.buildReportParams(getAppEntryId(), getActivityInfo());
        params.put("type", conditionType);
        params.put("count", conditionCount);
        final Map<String, Object> paramsFetch = new HashMap<>();
        paramsFetch.putAll(params);
        IntStat.reportEvent(1400, "ox_sdk_activity_mission_fetch",
                "", paramsFetch);
        // A scene that is not ready sends a failure event with "Scene not ready" and never calls
        // missionListener.
        if (!isReady()) {
            final Map<String, Object> failParam = new HashMap<>();
            failParam.putAll(params);
            failParam.put("msg", "Scene not ready");
            IntStat.reportEvent(1402, "ox_sdk_activity_mission_fetch_failed", "", failParam);
            return;
        }

        // Final copies so that the runnable and the response listener can capture the condition
        // values.
        final int type = conditionType;
        final int count = conditionCount;
        ThreadManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String baseUrl = InterActiveURL.getSignCondition(context);
                if (TextUtils.isEmpty(baseUrl)) {
                    final Map<String, Object> failParam = new HashMap<>();
                    failParam.putAll(params);
                    failParam.put("msg", "Url is empty");
                    IntStat.reportEvent(1402, "ox_sdk_activity_mission_fetch_failed", "", failParam);
                    return;
                }
                Map<String, Object> map = CommonHelper.generateBaseParams(context);
                map.put("activity_id", activityInfo.id);
                map.put("condition_type", type);
                map.put("condition_count", count);
                String realUrl = HttpUtils.generateGetUrl(baseUrl, HttpUtils.generatePriraToHeader(), map);
                JsonRequestHelper.get(realUrl, HttpUtils.generatePriraToHeader(), new JsonRequestHelper.OnRequestListener() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            Logger.logDebug(tag, "ROX fetch activity mission status success and the result is " + json);
                            JSONObject dataJson = new JSONObject(json);
                            int code = dataJson.optInt("code");
                            if (code == 0) {
                                JSONObject dataObj = dataJson.optJSONObject("data");
                                if (dataObj != null) {
                                    // The server's satisified and gap values go into MissionInfo,
                                    // which is passed to missionListener along with the requested
                                    // type. Example: {"satisified":1,"gap":0} gives status 1 and
                                    // gap 0.
                                    int activityStatus = dataObj.optInt("satisified");
                                    int number = dataObj.optInt("gap");
                                    MissionInfo missionInfo = new MissionInfo();
                                    missionInfo.setStatus(activityStatus);
                                    missionInfo.setGap(number);
                                    if (missionListener != null) {
                                        missionListener.update(type, missionInfo);
                                    }
                                    final Map<String, Object> successParams = new HashMap<>();
                                    successParams.putAll(params);
                                    IntStat.reportEvent(1401, "ox_sdk_activity_mission_fetch_success",
                                            "", successParams);
                                } else {
                                    // A success code with no data object counts as a failure with
                                    // "Json is empty", and the listener is not called.
                                    final Map<String, Object> failParam = new HashMap<>();
                                    failParam.putAll(params);
                                    failParam.put("msg", "Json is empty");
                                    IntStat.reportEvent(1402, "ox_sdk_activity_mission_fetch_failed", "", failParam);
                                }
                            } else {
                                final Map<String, Object> failParam = new HashMap<>();
                                failParam.putAll(params);
                                // Here the server code is stored as an int, while onFail stores
                                // its error number as a string.
                                failParam.put("code", code);
                                failParam.put("msg", dataJson.opt("msg"));
                                IntStat.reportEvent(1402, "ox_sdk_activity_mission_fetch_failed", "", failParam);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            final Map<String, Object> failParam = new HashMap<>();
                            failParam.putAll(params);
                            failParam.put("msg", "Json parse error");
                            IntStat.reportEvent(1402, "ox_sdk_activity_mission_fetch_failed", "", failParam);
                        }
                    }

                    @Override
                    public void onFail(int error) {
                        final Map<String, Object> failParam = new HashMap<>();
                        failParam.putAll(params);
                        failParam.put("code", String.valueOf(error));
                        IntStat.reportEvent(1402, "ox_sdk_activity_mission_fetch_failed", "", failParam);
                        Logger.logDebug(tag, "ROX fetch activity mission status failed and statusCode is " + error);
                    }
                });

            }
        });

    }

}
