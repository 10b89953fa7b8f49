/*
 * Serves the native side of a JavaScript bridge between a WebView page and the SDK. onNativeCall
 * switches on the numeric methodId of each incoming BridgeContext and either handles it inline or
 * passes it to one of the helper methods below. Most handlers act only when the JSON payload is
 * non-null and its "result" flag is true, and then read a nested "data" object. Replies to a page
 * call are sent by loading a javascript: URL into the WebView that passes a JsCallMessage to the
 * page bridge's _handleMessageFromNative, reusing the incoming callType and callbackId.
 * Notifications the page did not ask for go through the bridge's trigger function with a numeric
 * event id. The owner sets the public fields after construction, and the handlers read them; a
 * null field usually makes its branch do nothing.
 */
package com.prirato.sdk.core.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.prirato.base.PriraTo;
import com.prirato.base.dataflyer.DataFlyerHelper;
import com.prirato.base.event.IntStat;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.base.roxhttp.ThreadManager;
import com.prirato.sdk.ShareRegisterCallback;
import com.prirato.sdk.ShareRegisterCallbackNew;
import com.prirato.sdk.core.activity.NoticeStyleActivity;
import com.prirato.sdk.core.activity.WebOpenActivity;
import com.prirato.sdk.core.webbridge.BridgeContext;
import com.prirato.sdk.core.webbridge.BridgeHandler;
import com.prirato.sdk.core.webbridge.JsCallMessage;
import com.prirato.base.text.TextHelper;
import com.prirato.sdk.core.callback.ExitCallback;
import com.prirato.sdk.core.config.SdkConfig;
import com.prirato.sdk.core.config.StatusCallback;
import com.prirato.sdk.core.config.WindowHolder;
import com.prirato.sdk.core.helper.AdManager;
import com.prirato.sdk.core.util.SceneUtils;
import com.prirato.sdk.core.impl.ActivityWindowHolder;
import com.prirato.sdk.core.impl.NoticeCallbackImpl;
import com.prirato.sdk.core.interactive.InterActiveListener;
import com.prirato.sdk.core.model.ActivityInfo;
import com.prirato.sdk.core.model.SceneAdUnit;
import com.prirato.sdk.core.model.SceneData;
import com.prirato.sdk.core.notice.NoticeCallback;
import com.prirato.sdk.core.common.DeviceInfoReporter;
import com.prirato.sdk.core.common.Logger;
import com.prirato.base.util.PreferenceStore;
import com.prirato.sdk.core.common.SignatureUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Bridge handler for one WebView page; the WebView is passed to the superclass and also kept here
 * so replies and events can be loaded into it.
 */
public class JsHandlerImpl extends BridgeHandler {

    /**
     * Used for package-manager lookups, shared preferences, starting activities and as the
     * fallback host when activity is null.
     */
    public Context context;

    public WebView webView;

    /**
     * When non-null, preferred over context for full-screen ads (1003); method 1004 shows nothing
     * while it is null.
     */
    public Activity activity;

    /**
     * Both share callbacks may be set at once, and each non-null one is invoked, so a single share
     * or share-URL request can reach both.
     */
    public ShareRegisterCallback shareCallback;
    public ShareRegisterCallbackNew shareCallbackNew;
    /**
     * Cast to NoticeCallbackImpl in handleNoticeClick, so any value assigned here must be of that
     * type.
     */
    public NoticeCallback renderListener;

    /**
     * Cast to ActivityWindowHolder when the page reports exit (1007); its activity is the one
     * finished.
     */
    public WindowHolder activityHolder;

    public InterActiveListener interActiveListener;

    /**
     * Serialized with toJson into the "gameInfo" field of the 1001 init reply when non-null.
     */
    public SceneData gameInfo;

    /**
     * Used with activityInfo to build report parameters; when it is empty, 2004 events are
     * reported with only the page-supplied values.
     */
    public String reportKey;

    /**
     * Key under which page user data is saved (1005) and read back (1001, 1017); it is also one of
     * the signed fields in reward events.
     */
    public String activityId;
    public ActivityInfo activityInfo;

    /**
     * List that ad-unit keys sent by the page are looked up in; a key that is not found makes the
     * ad branch show nothing.
     */
    public ArrayList<SceneAdUnit> adUnits;

    /**
     * Receives the page's status report (1002) at most once; statusReported is set after the first
     * delivery so later reports are dropped.
     */
    public StatusCallback statusCallback;
    public boolean statusReported;
    public ExitCallback exitCallback;

    /**
     * Only context and webView are set here; every other field stays null or false until the owner
     * assigns it.
     */
    public JsHandlerImpl(Context context, WebView webView) {
        super(webView);
        this.context = context;
        this.webView = webView;
    }

    public boolean firstMessage = true;

    /**
     * Entry point for every page call: returns true for each method id listed below, even when the
     * payload is missing or invalid, and false for any other id.
     */
    @Override
    public boolean onNativeCall(BridgeContext bridgeContext) throws Throwable {
        Logger.logDebug(JsHandlerImpl.class.getSimpleName(),
                TextHelper.newBuilder("the response is ").append(bridgeContext.toString()).toString());
        if(firstMessage) {
            firstMessage = false;
        }
        switch (bridgeContext.methodId) {
            case 1001: {
                // Hands app, user, game and custom service info to the page
                JsCallMessage message = new JsCallMessage(bridgeContext.callType);
                message.callbackId = bridgeContext.callbackId;
                // Any exception in this block, including malformed stored JSON, is only logged,
                // and then the page receives no reply to this call.
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject appInfo = new JSONObject();
                    appInfo.putOpt("hasSecureArea", true);
                    appInfo.putOpt("sdkv", "v1");
                    appInfo.putOpt("appv", SceneUtils.getAppVersionName(context));
                    appInfo.putOpt("appId", PriraTo.getAppId());
                    String appName;
                    if (TextUtils.isEmpty("")) {
                        PackageManager packageManager = context.getPackageManager();
                        appName = "";
                        try {
                            // The label has its spaces stripped, so "My App" is sent as "MyApp";
                            // if the package lookup fails, the name stays empty.
                            appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(),
                                    0)).toString();
                            appName = appName.replace(" ", "");
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        appName = "";
                    }
                    appInfo.putOpt("name", appName);
                    appInfo.putOpt("pkg", context.getPackageName());
                    // Orientation is derived from screen size alone: 1920 wide by 1080 high gives
                    // true, and a square or portrait screen gives false.
                    if (SceneUtils.getScreenWidth(context) > SceneUtils.getScreenHeight(context)) {
                        appInfo.putOpt("landscape", true);
                    } else {
                        appInfo.putOpt("landscape", false);
                    }
                    // A language and country set in SdkConfig take priority over the device
                    // locale.
                    if (TextUtils.isEmpty(SdkConfig.getInstance().getLanguage())) {
                        appInfo.putOpt("language", Locale.getDefault().getLanguage());
                    } else {
                        appInfo.putOpt("language", SdkConfig.getInstance().getLanguage());
                    }
                    if (TextUtils.isEmpty(SdkConfig.getInstance().getCountry())) {
                        appInfo.putOpt("country", Locale.getDefault().getCountry());
                    } else {
                        appInfo.putOpt("country", SdkConfig.getInstance().getCountry());
                    }
                    // The country code is chosen from the stored preference first, then the
                    // SDK-wide value, and finally the locale's country if both are empty.
                    String countryCode = context.getSharedPreferences("prirato_h5_local_config_path", Context.MODE_PRIVATE)
                            .getString("prirato_h5_country_code", "");
                    if (TextUtils.isEmpty(countryCode)) {
                        countryCode = PriraTo.getCountryCode();
                    }
                    appInfo.putOpt("countryCode",
                            TextUtils.isEmpty(countryCode) ? Locale.getDefault().getCountry() : countryCode);
                    jsonObject.putOpt("appInfo", appInfo);
                    // Stored user data must parse as a JSON object; a parse failure throws into
                    // the catch below and cancels the whole reply.
                    String userData = PrefsHelper.getInstance().getUserData(context, activityId);
                    if (!TextUtils.isEmpty(userData)) {
                        jsonObject.putOpt("userData", new JSONObject(userData));
                    }
                    if (gameInfo != null) {
                        Logger.logDebug(JsHandlerImpl.class.getSimpleName(),
                                "the gameInfo" + gameInfo.toJson().toString());
                        jsonObject.putOpt("gameInfo", gameInfo.toJson());
                    }
                    // Custom services are read from a separate preference store and must also be
                    // valid JSON to be included.
                    String customServices = PreferenceStore.getInstance()
                            .getString(context, "rich_ox_config_path", "rich_ox_config_custom_services");
                    if (!TextUtils.isEmpty(customServices)) {
                        jsonObject.putOpt("customServices", new JSONObject(customServices));
                    }
                    message.data = jsonObject;
                    Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "the call is " + message.toString());
                    // Replies reach the page by evaluating a javascript: URL, so
                    // message.toString() must yield a valid JavaScript object literal.
                    webView.loadUrl("javascript:window.TaurusXJSBridge._handleMessageFromNative(" + message.toString() + ")");
                } catch (Exception e) {
                    Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "json error");
                }
                return true;
            }
            case 1024:
                runBackgroundTask(bridgeContext);
                return true;
            case 1027:
                openAppOrLink(bridgeContext);
                return true;
            case 1026:
                checkAppInstalled(bridgeContext);
                return true;
            case 1022:
                updateFissionInfo(bridgeContext);
                return true;
            case 1018:
                bindWeChat(bridgeContext);
                return true;
            case 1019:
                showAdUnit(bridgeContext);
                return true;
            case 1020:
                showAdWithParams(bridgeContext);
                return true;
            case 1023:
                sendHttpRequest(bridgeContext);
                return true;
            // Success is reported with code 0; on failure the page's "code" is passed through and
            // becomes 0 if it is absent. Only the first report is delivered.
            case 1002:
                JSONObject result = bridgeContext.payload;
                if (result != null) {
                    boolean h5Result = result.optBoolean("result");
                    if (statusCallback != null & !statusReported) {
                        if (h5Result) {
                            statusCallback.status(true, 0, result.optString("data"));
                        } else {
                            int code = result.optInt("code");
                            statusCallback.status(false, code, result.optString("data"));
                        }
                        statusReported = true;
                    }
                }
                return true;
            // No reply is sent here; the handler itself is handed to AdUnitManager, which can
            // report back through this object's trigger methods.
            case 1003:
                result = bridgeContext.payload;
                if (result != null) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        String adUnitKey = data.optString("adunitkey");
                        JSONObject params = data.optJSONObject("params");
                        AdUnitManager.getInstance().showFullScreen(activity == null ? context : activity, this, adUnitKey, adUnits, params);
                    }
                }
                return true;
            case 1004:
                result = bridgeContext.payload;
                // showResult stays -1 when there is no activity or the key matches no ad unit, and
                // only a return value of 1 counts as success in the reply.
                int showResult = -1;
                if (result != null) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        String adUnitKey = data.optString("adunitkey");
                        JSONObject params = data.optJSONObject("params");
                        if (activity != null) {
                            SceneAdUnit adUnit = AdUnitManager.getInstance().findAdUnit(adUnitKey, adUnits);
                            if (adUnit != null) {
                                showResult = AdManager.getInstance().showAdWithParams(activity, adUnit.id, adUnit.type, params);
                            }
                        }
                        // The reply is built only when a data object was present; a null payload
                        // or missing data leaves the page callback unanswered.
                        JsCallMessage message = new JsCallMessage(bridgeContext.callType);
                        message.callbackId = bridgeContext.callbackId;
                        try {
                            JSONObject jsonObject = new JSONObject();
                            if (showResult==1) {
                                jsonObject.put("success", true);
                            } else {
                                jsonObject.put("success", false);
                            }
                            message.data = jsonObject;
                            Logger.logDebug(JsHandlerImpl.class.getSimpleName(),
                                    "the call is " + message.toString());
                            webView.loadUrl("javascript:window.TaurusXJSBridge._handleMessageFromNative(" + message.toString() + ")");
                        }catch (Exception e){
                            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "json error");
                        }
                    }
                }
                return true;
            // Stores the page's userData object as a string under activityId, replacing any
            // earlier value; a missing object leaves the stored data untouched.
            case 1005:
                result = bridgeContext.payload;
                if (result != null) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        JSONObject userInfo = data.optJSONObject("userData");
                        if (userInfo != null) {
                            PrefsHelper.getInstance().saveUserData(context, activityId, userInfo.toString());
                        }
                    }
                }
                return true;
            // The holder's activity is closed before exitCallback runs, and both steps happen only
            // when the page reports result true.
            case 1007:
                result = bridgeContext.payload;
                if (result != null) {
                    boolean success = result.optBoolean("result");
                    if (success) {
                        if (activityHolder!=null)
                            ((ActivityWindowHolder) activityHolder).activity.finish();
                        if (exitCallback != null) exitCallback.onExit();
                    }
                }
                return true;
            // Method ids 1008, 1009 and 1012 are acknowledged as handled but have no effect.
            case 1008:
                return true;
            case 1009:
                return true;
            case 1012:
                return true;
            // Page-side analytics: 2003 forwards an error message as event 1099, 2004 forwards an
            // arbitrary event id and key, and any other eventId is ignored.
            case 1006:
                result = bridgeContext.payload;
                if (result != null) {
                    boolean success = result.optBoolean("result");
                    if (success) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            int type = data.optInt("eventId");
                            JSONObject event = data.optJSONObject("eventBody");
                            switch (type) {
                                case 2003:
                                    String error = event.optString("message");
                                    HashMap<String, Object> map = SceneUtils.buildReportParams(reportKey, activityInfo);
                                    map.put("msg", error);
                                    IntStat.reportEvent(1099, "ox_sdk_scene_report_error", "", map);
                                    break;
                                case 2004:
                                    // Each entry in "value" is stored as a string, so {"level":3}
                                    // becomes "level" -> "3", and entries with the same name as a
                                    // report parameter overwrite it.
                                    int eid = event.optInt("eid");
                                    String eventType = event.optString("key");
                                    HashMap<String, Object> eventInfo;
                                    if (TextUtils.isEmpty(reportKey)) {
                                        eventInfo = new HashMap<>();
                                    } else {
                                        eventInfo = SceneUtils.buildReportParams(reportKey, activityInfo);
                                    }
                                    JSONObject values = event.optJSONObject("value");
                                    if (values != null) {
                                        Iterator<String> keys = values.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            eventInfo.put(key, values.optString(key));
                                        }
                                    }
                                    IntStat.reportEvent(eid, eventType, "", eventInfo);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                return true;
            // Share flow: a null payload is answered both through the callback (status false, code
            // -1) and through event 3009; every other failure is reported only through event 3009
            // with shareresult false.
            case 1010:
                try {
                    result = bridgeContext.payload;
                    JSONObject response = new JSONObject();
                    if (result == null) {
                        respondStatus(bridgeContext, false, -1, "h5 params is null");
                        triggerEvent(3009, response);
                        return true;
                    }
                    boolean success = result.optBoolean("result");
                    if (success) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            String shareTitle = data.optString("shareTitle");
                            String shareText = data.optString("shareContent");
                            String shareImage = data.optString("shareImage");
                            // drops the data URI prefix (up to its comma), if any, before decoding
                            String base64 = shareImage.substring(shareImage.indexOf(',') + 1);
                            // NO_WRAP decoding of malformed Base64 throws
                            // IllegalArgumentException, which the catch below turns into a failed
                            // 3009 event.
                            byte[] shareImageByte = Base64.decode(base64, Base64.NO_WRAP);
                            String shareUrl = data.optString("shareUrl");
                            if (shareCallback != null) {
                                // The response object is handed to the listener, not sent here;
                                // with neither share callback set, no 3009 event follows a valid
                                // request.
                                shareCallback.shareContent(shareTitle, shareText, shareImageByte, new ShareResultListener(this, response));
                            }
                            if (shareCallbackNew != null) {
                                shareCallbackNew.shareContent(shareTitle, shareText, shareUrl, shareImageByte, new ShareResultListenerNew(this, response));
                            }
                        } else {
                            response.putOpt("shareresult", false);
                            triggerEvent(3009, response);
                        }
                    } else {
                        response.putOpt("shareresult", false);
                        triggerEvent(3009, response);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    triggerEvent(3009, new JSONObject(Collections.singletonMap("shareresult", false)));
                }
                return true;
            // Asks the host app for a share URL; every failure path answers through respondShare
            // with code -1 and a message naming the cause, and success is answered by the
            // listeners.
            case 1013:
                result = bridgeContext.payload;
                if (result == null) {
                    respondShare(bridgeContext, null, -1, "h5 params is null");
                } else {
                    boolean h5Result = result.optBoolean("result");
                    if (h5Result) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            String path = data.optString("url");
                            // Share parameters are flattened to string values, so nested objects
                            // or numbers reach the callback as their string form.
                            HashMap<String, Object> map = new HashMap<>();
                            JSONObject shareParams = data.optJSONObject("shareParams");
                            if (shareParams != null) {
                                Iterator<String> keys = shareParams.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    map.put(key, shareParams.optString(key));
                                }
                            }
                            if (shareCallback != null) {
                                shareCallback.genShareUrl(path, map, new GenShareUrlListener(this, bridgeContext));
                            }
                            if (shareCallbackNew != null) {
                                shareCallbackNew.genShareUrl(path, map, new GenShareUrlListenerNew(this, bridgeContext));
                            }
                        } else {
                            respondShare(bridgeContext, null, -1, "h5 data is null");
                        }
                    } else {
                        respondShare(bridgeContext, null, -1, "h5 result not 0");
                    }
                }
                return true;
            // Opens the given URL in WebOpenActivity with the page's title; an empty URL is
            // ignored and no reply is sent.
            case 1016:
                result = bridgeContext.payload;
                if (result != null) {
                    boolean h5Result = result.optBoolean("result");
                    if (h5Result) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            String url = data.optString("url");
                            String title = data.optString("title");
                            if (!TextUtils.isEmpty(url)) {
                                WebOpenActivity.start(context, url, title);
                            }
                        }
                    }
                }
                return true;
            // Returns the stored user data, or an empty object when nothing is stored, so the page
            // always receives a userData field unless parsing fails.
            case 1017:
                JsCallMessage message = new JsCallMessage(bridgeContext.callType);
                message.callbackId = bridgeContext.callbackId;
                try {
                    JSONObject jsonObject = new JSONObject();
                    if(!TextUtils.isEmpty(PrefsHelper.getInstance().getUserData(context, activityId))){
                        jsonObject.putOpt("userData", new JSONObject(PrefsHelper.getInstance().getUserData(context, activityId)));
                    }else{
                        jsonObject.putOpt("userData", new JSONObject());
                    }
                    message.data = jsonObject;
                    Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "the call is " + message.toString());
                    webView.loadUrl("javascript:window.TaurusXJSBridge._handleMessageFromNative(" + message.toString() + ")");
                }catch (Exception e){
                    Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "json error");
                }
                return true;
            // Both url and key are required; if either is empty, the page gets success false with
            // code -100, otherwise a signed GET request is made.
            case 1011:
                result = bridgeContext.payload;
                if (result != null) {
                    boolean success = result.optBoolean("result");
                    if (success) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            String url = data.optString("url");
                            String title = data.optString("key");
                            JSONObject param = data.optJSONObject("param");
                            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
                                try {
                                    // The callType is fixed to "call" here, while most other
                                    // replies copy bridgeContext.callType.
                                    JsCallMessage playCallMessage = new JsCallMessage("call");
                                    playCallMessage.callbackId = bridgeContext.callbackId;
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.putOpt("success", false);
                                    JSONObject response = new JSONObject();
                                    response.putOpt("code", -100);
                                    jsonObject.putOpt("response", response);
                                    playCallMessage.data = jsonObject;
                                    Logger.logDebug(JsHandlerImpl.class.getSimpleName(),
                                            "the call is " + playCallMessage.toString());
                                    // Posting to the WebView queues the reply on the WebView's
                                    // thread instead of loading the URL from the current call.
                                    webView.post(new PlayCallbackRunnable(this, playCallMessage));
                                } catch (Exception e) {
                                    Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "play error");
                                }
                            } else {
                                HashMap<String, Object> map = new HashMap<>();
                                if (param != null) {
                                    Iterator<String> keys = param.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        map.put(key, param.optString(key));
                                    }
                                }
                                // The key is passed to buildSignParams together with the flattened
                                // param map, and the result is appended as query parameters to the
                                // page's URL.
                                String path = HttpUtils.generateGetUrl(url, null, SceneUtils.buildSignParams(context, map, title));
                                JsonRequestHelper.get(path, null, new PlayRequestListener(this, bridgeContext));
                            }
                        }
                    }
                }
                return true;
            case 1102:
                handleNoticeClick(bridgeContext);
                return true;
            case 1101:
                onHandleDone();
                return true;
            case 1021:
                sendDeviceInfo(bridgeContext);
                return true;
            case 1025:
                updateInterActiveStatus(bridgeContext);
                return true;
        }
        // Unrecognized ids return false so the caller can treat the call as unhandled.
        return false;
    }

    /**
     * Target of method 1101; its body is empty, so that call is acknowledged without any effect.
     */
    public final void onHandleDone() {
    }

    /**
     * Only a result-true payload starts registration; the outcome is delivered to a
     * WeChatBindCallback built around this handler, and nothing is answered here.
     */
    public final void bindWeChat(BridgeContext bridgeContext) {
        Log.d("rox", "rox begin to bind WeChat");
        JSONObject result = bridgeContext.payload;
        if (result != null) {
            boolean success = result.optBoolean("result");
            if (success) {
                SdkConfig.getInstance().weChatHandler.registerWeChat(new WeChatBindCallback(this));
            }
        }
    }

    /**
     * clicktype 1 reports a click, calls the dialog callback's login if one is set, and finishes
     * the notice activity; any other clicktype, a missing data object, or result false closes the
     * notice instead. A null payload or renderListener does nothing.
     */
    public final void handleNoticeClick(BridgeContext bridgeContext) {
        JSONObject result = bridgeContext.payload;
        if (result != null) {
            boolean success = result.optBoolean("result");
            if (success) {
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    int clickType = data.optInt("clicktype");
                    if (clickType == 1) {
                        if (renderListener != null) {
                            NoticeCallbackImpl noticeCallback = (NoticeCallbackImpl) renderListener;
                            noticeCallback.activity.reportClick();
                            if (NoticeStyleActivity.dialogScene.getDialogCallback() != null) {
                                NoticeStyleActivity.dialogScene.getDialogCallback().login();
                            }
                            noticeCallback.activity.finish();
                        }
                    } else {
                        if (renderListener != null) ((NoticeCallbackImpl) renderListener).onClose();
                    }
                }else{
                    if (renderListener != null) ((NoticeCallbackImpl) renderListener).onClose();
                }
            } else {
                if (renderListener != null) ((NoticeCallbackImpl) renderListener).onClose();
            }
        }
    }

    /**
     * Each of the three optional objects updates one slot of the fission info updater: coin as 0,
     * change as 1 and points as 2. For example, {"coin":{"title":"Gold","count":5}} becomes
     * updateInfo(0, "Gold", 5), and a missing count is sent as 0.
     */
    public final void updateFissionInfo(BridgeContext bridgeContext) {
        Log.d("rox", "rox update fission info");
        try {
            JSONObject result = bridgeContext.payload;
            if (result == null) {
                return;
            }
            boolean success = result.optBoolean("result");
            if (!success) {
                return;
            }
            JSONObject data = result.optJSONObject("data");
            if (data == null) {
                return;
            }
            JSONObject coinObject = data.optJSONObject("coin");
            if (coinObject != null) {
                String coinTitle = coinObject.optString("title");
                int coinCount = coinObject.optInt("count");
                SdkConfig.getInstance().fissionInfoUpdater.updateInfo(0, coinTitle, coinCount);
            }
            JSONObject redEnvelopeObject = data.optJSONObject("change");
            if (redEnvelopeObject != null) {
                String redEnvelopeTitle = redEnvelopeObject.optString("title");
                int redEnvelopeCount = redEnvelopeObject.optInt("count");
                SdkConfig.getInstance().fissionInfoUpdater.updateInfo(1, redEnvelopeTitle, redEnvelopeCount);
            }
            JSONObject pointsObject = data.optJSONObject("points");
            if (pointsObject != null) {
                String pointsTitle = pointsObject.optString("title");
                int pointsCount = pointsObject.optInt("count");
                SdkConfig.getInstance().fissionInfoUpdater.updateInfo(2, pointsTitle, pointsCount);
            }
        } catch (Exception e) {
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "update gift info error");
            e.printStackTrace();
        }
    }

    /**
     * The work runs on the ThreadManager queue rather than on the bridge call's thread, so this
     * returns before the task runs.
     */
    public final void runBackgroundTask(final BridgeContext bridgeContext) {
        ThreadManager.getInstance().addTask(new BackgroundTask(this, bridgeContext));
    }

    /**
     * Type 1 treats content as a package name and starts its launch intent, doing nothing if the
     * package has none; every other type opens content as a link.
     */
    public final void openAppOrLink(BridgeContext bridgeContext) {
        JSONObject result = bridgeContext.payload;
        if (result != null) {
            if (result.optBoolean("result")) {
                JSONObject data = result.optJSONObject("data");
                int type = data.optInt("type");
                String content = data.optString("content");
                if (!TextUtils.isEmpty(content)) {
                    if (type == 1) {
                        try {
                            PackageManager packageManager = context.getPackageManager();
                            Intent openApp = packageManager.getLaunchIntentForPackage(content);
                            if (openApp != null) {
                                context.startActivity(openApp);
                            }
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    } else if (type == 2) {
                        SceneUtils.openLink(context, content);
                    } else{
                        SceneUtils.openLink(context, content);
                    }
                }
            }
        }
    }

    /**
     * A package counts as installed only if its info can be read and its enabled setting is not
     * COMPONENT_ENABLED_STATE_DISABLED, so both the DEFAULT and ENABLED states count. An empty
     * bundle name or a failed lookup replies success false.
     */
    public final void checkAppInstalled(BridgeContext bridgeContext) {
        JSONObject result = bridgeContext.payload;
        if (result != null) {
            if (result.optBoolean("result")) {
                JSONObject data = result.optJSONObject("data");
                String bundle = data.optString("bundle");
                boolean installed = false;
                if (!TextUtils.isEmpty(bundle)) {
                    if (context != null) {
                        PackageManager pm = context.getPackageManager();
                        PackageInfo packageInfo;
                        try {
                            packageInfo = pm.getPackageInfo(bundle, 0);
                        } catch (Exception e) {
                            packageInfo = null;
                        }
                        if (packageInfo != null) {
                            int setting = pm.getApplicationEnabledSetting(bundle);
                            if (setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                                installed = true;
                            }
                        }
                    }
                }
                JsCallMessage message = new JsCallMessage(bridgeContext.callType);
                message.callbackId = bridgeContext.callbackId;
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (installed) {
                        jsonObject.put("success", true);
                    } else {
                        jsonObject.put("success", false);
                    }
                    message.data = jsonObject;
                    Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "the call is " + message.toString());
                    webView.loadUrl("javascript:window.TaurusXJSBridge._handleMessageFromNative(" + message.toString() + ")");
                }catch (Exception e){
                    Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "json error");
                }
            }
        }
    }

    /**
     * Always replies success true with the app id, package name, advertising id, Android id, MAC
     * address and connection type; a JSON error only logs, and then no reply is sent.
     */
    public final void sendDeviceInfo(BridgeContext bridgeContext) {
        try{
            JsCallMessage message = new JsCallMessage(bridgeContext.callType);
            message.callbackId = bridgeContext.callbackId;
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("success", true);
            JSONObject responseObject = new JSONObject();
            responseObject.putOpt("appid", PriraTo.getAppId());
            responseObject.putOpt("bundleid", context.getPackageName());
            responseObject.putOpt("ifa", DataFlyerHelper.getInstance().getGAID(context));
            responseObject.putOpt("androidid", DataFlyerHelper.getInstance().getAndroidId(context));
            responseObject.putOpt("mac", SceneUtils.getMacAddress(context));
            responseObject.putOpt("connectiontype", SceneUtils.getConnectionType(context));
            jsonObject.putOpt("response", responseObject);
            message.data = jsonObject;
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "the call is " + message.toString());
            webView.loadUrl("javascript:window.TaurusXJSBridge._handleMessageFromNative(" + message.toString() + ")");
        }catch (Exception e){
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "json error");
        }
    }

    /**
     * A non-empty url produces success true with code 0 and data.shareUrl; a null or empty url
     * produces success false with the given code and message.
     */
    public final void respondShare(BridgeContext bridgeContext, String url, int code, String errorMsg){
        JsCallMessage message = new JsCallMessage(bridgeContext.callType);
        message.callbackId = bridgeContext.callbackId;
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(url)) {
                jsonObject.putOpt("success", true);
                JSONObject response = new JSONObject();
                response.putOpt("code", 0);
                JSONObject data = new JSONObject();
                data.putOpt("shareUrl", url);
                response.putOpt("data", data);
                jsonObject.putOpt("response", response);
            } else {
                jsonObject.putOpt("success", false);
                JSONObject response = new JSONObject();
                response.putOpt("code", code);
                response.putOpt("msg", errorMsg);
                jsonObject.putOpt("response", response);
            }
            message.data = jsonObject;
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "the call is " + message.toString());
            webView.loadUrl("javascript:window.TaurusXJSBridge._handleMessageFromNative(" + message.toString() + ")");
        } catch (Exception e) {
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "json error");
        }
    }

    /**
     * Unlike the other replies, the outcome is placed under "status" rather than "success", with
     * the code and message nested in "response".
     */
    public final void respondStatus(BridgeContext bridgeContext, boolean status, int code, String msg){
        try {
            JsCallMessage callMessage = new JsCallMessage(bridgeContext.callType);
            callMessage.callbackId = bridgeContext.callbackId;

            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("status", status);
            JSONObject response = new JSONObject();
            response.putOpt("code", code);
            response.putOpt("msg", msg);
            jsonObject.putOpt("response", response);

            callMessage.data = jsonObject;
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "the call is " + callMessage.toString());
            webView.loadUrl("javascript:window.TaurusXJSBridge._handleMessageFromNative(" + callMessage.toString() + ")");
        } catch (Exception e) {
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "play error");
        }
    }

    /**
     * serverType 2 runs a DeviceInfoReporter on the ThreadManager queue; any other type goes
     * through HttpUtils with the page's method and params. Missing data replies code -100, while a
     * null payload or result false gets no reply.
     */
    public final void sendHttpRequest(BridgeContext bridgeContext) {
        JSONObject result = bridgeContext.payload;
        if (result != null) {
            boolean h5Result = result.optBoolean("result");
            if (h5Result) {
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    String host = data.optString("host");
                    int method = data.optInt("method");
                    JSONObject params = data.optJSONObject("params");
                    int serverType = data.optInt("serverType");
                    if (serverType == 2) {
                        DeviceInfoReporter reporter = new DeviceInfoReporter(params,
                                context, host, new ServerRequestListener(this, bridgeContext));
                        ThreadManager.getInstance().addTask(reporter);
                    } else {
                        HttpUtils.sendNetworkRequest(context, host, method, params, serverType, new NetworkRequestCallback(this, bridgeContext));
                    }
                } else {
                    try {
                        JsCallMessage callMessage = new JsCallMessage("call");
                        callMessage.callbackId = bridgeContext.callbackId;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.putOpt("success", false);
                        JSONObject response = new JSONObject();
                        response.putOpt("code", -100);
                        jsonObject.putOpt("response", response);
                        callMessage.data = jsonObject;
                        Logger.logDebug(JsHandlerImpl.class.getSimpleName(),
                                "the call is " + callMessage.toString());
                        webView.post(new HttpCallbackRunnable(this, callMessage));
                    } catch (Exception e) {
                        Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "play error");
                    }
                }
            }
        }
    }

    /**
     * Shows an ad for the unit that matches the page's key, using context instead of activity; an
     * unknown key does nothing, and the page receives no reply.
     */
    public final void showAdUnit(BridgeContext bridgeContext) {
        JSONObject result = bridgeContext.payload;
        if (result != null) {
            boolean success = result.optBoolean("result");
            if (success) {
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    String adUnitKey = data.optString("adunitkey");
                    SceneAdUnit adUnit = AdUnitManager.getInstance().findAdUnit(adUnitKey, adUnits);
                    if (adUnit != null) {
                        String adUnitId = adUnit.id;
                        int adUnitType = adUnit.type;
                        AdManager.getInstance().showAd(context, adUnitId, adUnitType);
                    }
                }
            }
        }
    }

    /**
     * Differs from showAdUnit only in requiring a non-null params object, which is passed on to
     * AdManager; nothing is answered to the page.
     */
    public final void showAdWithParams(BridgeContext bridgeContext) {
        JSONObject result = bridgeContext.payload;
        if (result != null) {
            boolean success = result.optBoolean("result");
            if (success) {
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    String adUnitKey = data.optString("adunitkey");
                    JSONObject params = data.optJSONObject("params");
                    if (params != null) {
                        SceneAdUnit adUnit = AdUnitManager.getInstance().findAdUnit(adUnitKey, adUnits);
                        if (adUnit != null) {
                            String adUnitId = adUnit.id;
                            int adUnitType = adUnit.type;
                            AdManager.getInstance().showAdWithParams(context, adUnitId, adUnitType, params);
                        }
                    }
                }
            }
        }
    }

    /**
     * status 1 marks the task as done for the listener and reports event 1304; any other status,
     * including a missing one, is passed as false. Without a listener, the call has no effect.
     */
    public final void updateInterActiveStatus(BridgeContext bridgeContext) {
        JSONObject json = bridgeContext.payload;
        if (json == null) {
            return;
        }
        if (!json.optBoolean("result")) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        int id = data.optInt("id");
        int status = data.optInt("status");
        int progress = data.optInt("progress");
        if (interActiveListener != null) {
            if (status == 1) {
                interActiveListener.updateStatusFormH5(id, true, progress);
                IntStat.reportEvent(1304,
                        "ox_sdk_inter_active_fetch_profile_h5_success", "",
                        SceneUtils.buildReportParams(reportKey, activityInfo));
            }else{
                interActiveListener.updateStatusFormH5(id, false, progress);
            }
        }
    }

    /**
     * Events go to the bridge's trigger function rather than the callback path, carrying eventId
     * and an optional data object instead of a callbackId.
     */
    public final void triggerEvent(int event, JSONObject response) {
        try{
            JsCallMessage message = new JsCallMessage("event");
            message.eventId = event;
            message.data = response;
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "the call is " + message.toString());
            webView.loadUrl("javascript:window.TaurusXJSBridge.trigger(" + message.toString() + ")");
        }catch (Exception e){
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "play error");
        }
    }

    /** Tells the page (event 3011) that the app submitted an interactive task. */
    public void triggerSubmitTaskCallbackForH5(final int taskId) {
        // Posted to the WebView so the javascript: load runs on the WebView's thread; a JSON error
        // only prints its stack trace.
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    triggerEvent(3011, new JSONObject().put("task_id", taskId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends event 3001 with no data; 3002 and 3003 below follow the same pattern.
     */
    public void triggerEvent3001() {
        try{
            JsCallMessage message = new JsCallMessage("event");
            message.eventId = 3001;
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "the call is " + message.toString());
            webView.loadUrl("javascript:window.TaurusXJSBridge.trigger(" + message.toString() + ")");
        }catch (Exception e){
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "play error");
        }
    }

    public void triggerEvent3002() {
        try{
            JsCallMessage message = new JsCallMessage("event");
            message.eventId = 3002;
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "the call is " + message.toString());
            webView.loadUrl("javascript:window.TaurusXJSBridge.trigger(" + message.toString() + ")");
        }catch (Exception e){
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "play error");
        }
    }

    public void triggerEvent3003() {
        try{
            JsCallMessage message = new JsCallMessage("event");
            message.eventId = 3003;
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "the call is " + message.toString());
            webView.loadUrl("javascript:window.TaurusXJSBridge.trigger(" + message.toString() + ")");
        }catch (Exception e){
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "play error");
        }
    }

    /**
     * Event 3008 carries the same boolean under both "canrewarded" and "status".
     */
    public final void triggerRewardChanged(boolean success) {
        try{
            JsCallMessage message = new JsCallMessage("event");
            message.eventId = 3008;
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("canrewarded", success);
            jsonObject.putOpt("status", success);
            message.data = jsonObject;
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "the call is " + message.toString());
            webView.loadUrl("javascript:window.TaurusXJSBridge.trigger(" + message.toString() + ")");
        }catch (Exception e){
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "play error");
        }
    }

    /**
     * Event 3004: status 1 sets canrewarded true, status 0 sets it false, and any other status
     * leaves the key out.
     */
    public void triggerRewardStatus(String adKey, int status) {
        try{
            JsCallMessage message = new JsCallMessage("event");
            message.eventId = 3004;
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("adkey", adKey);
            jsonObject.putOpt("adstatus", status);
            if (status == 1) {
                jsonObject.putOpt("canrewarded", true);
            } else if (status == 0) {
                jsonObject.putOpt("canrewarded", false);
            }

            // The timestamp is in seconds, so 1700000000123 ms becomes 1700000000; the same value
            // is signed and sent, so the two must match.
            long timestamp = System.currentTimeMillis() / 1000;
            String uid_fission = PriraTo.getUserId();
            // The signed watchvideo block is added only when activityId, the user id and the
            // computed signature are all non-empty; otherwise the event is sent without it.
            if(!TextUtils.isEmpty(activityId) && !TextUtils.isEmpty(uid_fission)){
                HashMap<String, Object> params = new HashMap<>();
                params.put("uid_fission", uid_fission);
                params.put("activity_id", activityId);
                params.put("timestamp", timestamp);
                String sign = SignatureUtil.sign(params);
                if(!TextUtils.isEmpty(sign)){
                    JSONObject watchVideoObject = new JSONObject();
                    watchVideoObject.putOpt("timestamp", timestamp);
                    watchVideoObject.putOpt("sign", sign);
                    jsonObject.putOpt("watchvideo", watchVideoObject);
                }
            }
            message.data = jsonObject;
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "the call is " + message.toString());
            webView.loadUrl("javascript:window.TaurusXJSBridge.trigger(" + message.toString() + ")");
        }catch (Exception e){
            e.printStackTrace();
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "play error");
        }
    }

    /**
     * Event 3005 reports an ad's key and raw status to the page without any reward flag or
     * signature.
     */
    public void triggerAdStatus(String adKey, int status) {
        try{
            JsCallMessage message = new JsCallMessage("event");
            message.eventId = 3005;
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("adkey", adKey);
            jsonObject.putOpt("adstatus", status);
            message.data = jsonObject;
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "the call is " + message.toString());
            webView.loadUrl("javascript:window.TaurusXJSBridge.trigger(" + message.toString() + ")");
        }catch (Exception e){
            Logger.logDebug(JsHandlerImpl.class.getSimpleName(), "play error");
        }
    }

}
