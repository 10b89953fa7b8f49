/*
 * Implements the SDK framework interface, keeping app-wide settings and wiring up storage, image
 * loading, creative caching, activity tracking, event reporting and remote configuration. init
 * must come first: it stores the application context and does one-time setup on its first call.
 * Only in the main process does init also start the DataFlyer event pipeline, report start events,
 * apply any stored Global config, begin a repeating config fetch and start a periodic task. Each
 * applied Global is passed to DataFlyer and to a waiting GetGlobalListener. Most remaining members
 * are setters and getters that other SDK parts read.
 */
package com.tornerel.ads.core.internal.adcore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.constant.DownloadNetwork;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.requestfilter.LineItemFilter;
import com.tornerel.ads.core.api.segment.Segment;
import com.tornerel.ads.core.api.tracker.custom.EventCallback;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.lifecycle.ActivityTracker;
import com.tornerel.ads.core.internal.adconfig.ConfigRequest;
import com.tornerel.ads.core.internal.adconfig.model.Global;
import com.tornerel.ads.core.internal.cleanup.ResourceReleaser;
import com.tornerel.ads.core.internal.creative.CreativeCacheInitializer;
import com.tornerel.ads.core.internal.debug.DebugActivity;
import com.tornerel.ads.core.internal.debug.DebugHelper;
import com.tornerel.ads.core.internal.framework.IFramework;
import com.tornerel.ads.core.internal.report.AccessibilityReporter;
import com.tornerel.ads.core.internal.report.EventReporter;
import com.tornerel.ads.core.internal.report.PeriodicTaskRunner;
import com.tornerel.ads.core.internal.report.ReportInitializer;
import com.tornerel.ads.core.internal.utils.AppInfoUtil;
import com.tornerel.ads.core.internal.utils.AppVersionUtil;
import com.tornerel.ads.core.internal.utils.ProcessUtil;
import com.tornerel.ads.core.internal.utils.SpUtil;
import com.tornerel.ads.core.internal.utils.UidUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tornerel.ads.core.libs.download.DownloadManager;
import com.tornerel.ads.dataflyer.sdkapi.DataFlyer;
import com.tornerel.ads.dataflyer.sdkapi.Product;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SdkCore implements IFramework {
    private final String tag = "TorneRelAds";
    private Context context;
    private String appId;
    /**
     * Set at the end of every init call, so a repeated init only refreshes context and appId.
     */
    private boolean inited;
    /**
     * Created only by startDataFlyer in the main process and otherwise null, which getOAID handles
     * by returning an empty string.
     */
    private DataFlyer dataFlyer;
    private boolean gdprConsent;
    private boolean logEnable;
    private boolean testMode;
    private String testServer;
    private boolean networkDebugMode;
    private boolean networkTestMode;
    private NetworkConfigs globalNetworkConfigs;
    private Segment segment;
    private LineItemFilter lineItemFilter;
    /**
     * Latest applied config, set only by applyGlobal and null until a stored or fetched config
     * arrives.
     */
    private Global global;
    /**
     * The single listener saved by getGlobal while no config exists; every later applyGlobal calls
     * it, and a newer getGlobal call replaces it.
     */
    private GetGlobalListener globalListener;
    /**
     * Time of the first init, used for the duration in the init result event.
     */
    private long initStartTime;
    /**
     * Keeps the init result event to one send even though the config fetch repeats.
     */
    private boolean initReported;
    /**
     * Copy-on-write set, so callbacks can be iterated while others register or unregister, and a
     * duplicate registration keeps one entry.
     */
    private CopyOnWriteArraySet<EventCallback> eventCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Period of the repeating task: 5 * 60 * 1000 = 300,000 ms.
     */
    private final int eventIntervalMs = 5 * 60 * 1000;
    /**
     * Per-network overrides; a network absent here falls back to the global networkDebugMode flag.
     */
    private Map<Network, Boolean> networkDebugModes = new HashMap<>();
    /**
     * Per-network overrides; a network absent here falls back to the global networkTestMode flag.
     */
    private Map<Network, Boolean> networkTestModes = new HashMap<>();
    /**
     * Replaced only by a value that DownloadNetwork lists.
     */
    private int downloadConfirmNetwork = 1;
    /**
     * One timer for the periodic task; release cancels it, and a cancelled Timer accepts no new
     * tasks.
     */
    private Timer timer = new Timer();

    /**
     * Delivers the config at once if one is applied, otherwise parks the listener for applyGlobal,
     * so at most one caller waits at a time.
     */
    public void getGlobal(GetGlobalListener globalListener) {
        if (global != null) {
            if (globalListener != null) {
                globalListener.onGlobal(global);
            }
        } else {
            this.globalListener = globalListener;
        }
    }

    @Override
    public void init(Context context, String appId) {
        // Locking the instance makes concurrent init calls run one after another, so the inited
        // check and setup cannot interleave.
        synchronized (SdkCore.this) {
            // Keeps the application context rather than the passed one, so no Activity is held;
            // registerActivityCallbacks casts this value to Application.
            this.context = context.getApplicationContext();
            this.appId = appId;
            DebugHelper.getInstance().setAppId(this.appId);
            if (!inited) {
                initStartTime = System.currentTimeMillis();
                SpUtil.getDefault().init(this.context);
                // init uid
                UidUtil.getUid(this.context);
                AppInfoUtil.init(context);
                ConfigRequest.getInstance().clear(context);
                SpUtil.getDefault().putString("version", AppVersionUtil.getVersionName(context));
                // Writes the first launch time only while the stored value is 0, so it keeps its
                // first value across launches.
                if (SpUtil.getDefault().getLong("first_launch_time") == 0) {
                    SpUtil.getDefault().putLong("first_launch_time", System.currentTimeMillis());
                }

                DownloadManager.getInstance().init(this.context);
                initImageLoader(this.context);
                initCreativeCache();
                registerActivityCallbacks();

                // 只允许给数据日子工具传入主进程的上下文
                boolean isMainProcess = isMainProcess(this.context);
                // In other processes the event pipeline, config fetch and periodic task are
                // skipped, leaving dataFlyer and global null.
                if (!isMainProcess) {
                    LogUtil.e(tag, "Don't report ad event in non-main process");
                } else {
                    startDataFlyer();
                    ReportInitializer.init(this.context);
                    reportStartEvent();
                    reportInitDone();
                    // Applies a previously stored config at once if it has an event URL, so
                    // DataFlyer gets its server settings before the network fetch returns.
                    Global global = ConfigRequest.getInstance().getGlobal(this.context);
                    if (global != null && !TextUtils.isEmpty(global.getEventUrl())) {
                        applyGlobal(global);
                    }
                    // Starts the fetch loop; each result schedules the next request.
                    requestGlobalConfig();
                    startPeriodicTask();
                }
            } else {
                LogUtil.d(tag, "Has Do Init...");
            }
            if (!TextUtils.isEmpty(this.appId)) {
                // Logs at most the first 18 characters of the appId.
                LogUtil.d(tag, "Init with AppId: " + this.appId.substring(0, Math.min(this.appId.length(), 18)) + "...");
            } else {
                LogUtil.e(tag, "You can't init with Empty AppId");
            }
            // Set even after a secondary-process init, so later calls never repeat the setup.
            inited = true;
        }
    }

    /**
     * Compares the current process name with the application's declared process name. If the
     * package lookup fails, it falls back to the package name, which Android uses as the default
     * process name.
     */
    private boolean isMainProcess(Context context) {
        String mainProcessName;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            mainProcessName = info.processName;
        } catch (Exception | Error e) {
            e.printStackTrace();
            mainProcessName = context.getPackageName();
        }
        LogUtil.d(tag, "Init: main processName: " + mainProcessName);

        String currentProcessName = ProcessUtil.getProcessName(context);
        LogUtil.d(tag, "Init: current ProcessName: " + currentProcessName);

        return currentProcessName.equals(mainProcessName);
    }

    // 启动数据日志工具
    private void startDataFlyer() {
        LogUtil.d(tag, "Start DataFlyer");
        // Configures DataFlyer from the state at init time. A later setLogEnable call changes only
        // the field here and does not reach DataFlyer's debug mode.
        dataFlyer = new DataFlyer(Product.TorneRel_Ads_Sdk);
        dataFlyer.setAppId(appId);
        dataFlyer.setDebugMode(logEnable);
        dataFlyer.setSdkVersion(getVersionCode());
        dataFlyer.setUid(SpUtil.getDefault().getString("uuid"));
        dataFlyer.setAesEncryptKey(AppInfoUtil.getAesKey(context));
        dataFlyer.setAesEncryptIv(AppInfoUtil.getAesIv(context));
        // Adds the segment's channel to each event as ch when one is set. Errors are caught and
        // printed so they do not escape onEvent.
        dataFlyer.setEventCallback(new com.tornerel.ads.dataflyer.sdkapi.EventCallback() {
            @Override
            public void onEvent(JSONObject eventJson) {
                try {
                    Segment segment = TorneRelAds.getDefault().getSegment();
                    if (segment != null) {
                        String channel = segment.getChannel();
                        if (!TextUtils.isEmpty(channel)) {
                            eventJson.put("ch", channel);
                        }
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
        dataFlyer.start(context);
    }

    /**
     * Stores the config, notifies the waiting listener and pushes the event URL, interval and
     * threshold into DataFlyer. It needs dataFlyer to exist, which holds because it is reached
     * only from init's main-process path and the fetch loop started there.
     */
    private void applyGlobal(Global global) {
        this.global = global;
        if (globalListener != null) {
            globalListener.onGlobal(this.global);
        }
        dataFlyer.setEventServerUrl(global.getEventUrl());
        dataFlyer.setEventInterval(global.getEventInterval());
        dataFlyer.setEventThreshold(global.getEventThreshold());
    }

    public DataFlyer getDataFlyer() {
        return dataFlyer;
    }

    /**
     * Images are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel) and scaled
     * exactly. The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    private void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration
                .Builder(context)
                .diskCacheSize(50 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(imageLoaderConfig);
    }

    private void initCreativeCache() {
        // Runs the creative cache setup on a new pool thread so init does not wait for it.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                CreativeCacheInitializer.init(context);
            }
        });
    }

    private void requestGlobalConfig() {
        // Each result schedules the next request, so the fetch repeats for the life of the
        // process.
        ConfigRequest.getInstance().requestGlobal(context, new ConfigRequest.GlobalCallback() {
            @Override
            public void onResult(Global global, int code, String err, String failContent) {
                if (global == null) {
                    LogUtil.d(tag, "request Global Failed, need rety");
                    // After a failure the next try comes in 1000 * 60 * 2 = 120,000 ms; after a
                    // success it comes in the config's update interval.
                    retryRequestGlobal(1000 * 60 * 2);
                } else {
                    LogUtil.d(tag, "request Global success");
                    applyGlobal(global);
                    LogUtil.d(tag, "isReportAccessibilityService: " + global.isReportAccessibilityService());
                    if (global.isReportAccessibilityService()) {
                        AccessibilityReporter.report(context);
                    }
                    retryRequestGlobal(global.getUpdateInterval());
                }
                // Called on every result, but reportInitResult sends only the first.
                reportInitResult(code, err, failContent);
            }
        });
    }

    /**
     * retry request Global for update config
     *
     * @param delay after delay, retry request
     */
    private void retryRequestGlobal(final long delay) {
        // Posts to the main looper, so the next request starts on the main thread whatever thread
        // the callback used. A delay of 120,000 ms logs "after 120s".
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(tag, "retry request Global after " + delay / 1000 + "s");
                requestGlobalConfig();
            }
        }, delay);
    }

    private synchronized void reportStartEvent() {
        JSONObject object = new JSONObject();
        // A failed put is only printed, and the event is still reported with whatever fields were
        // set.
        try {
            object.put("eid", 100);
            object.put("neid", 1000);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        EventReporter.report(object);
    }

    private void reportInitDone() {
        JSONObject object = new JSONObject();
        try {
            object.put("neid", 1001);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        EventReporter.report(object);
    }

    private synchronized void reportInitResult(int code, String err, String failContent) {
        // Synchronized with this flag, so only the first config result is reported, even if two
        // results race.
        if (initReported) {
            return;
        }
        initReported = true;
        JSONObject object = new JSONObject();
        try {
            object.put("neid", 1002);
            object.put("res", code);
            object.put("msg", err);

            JSONObject propsObject = new JSONObject();
            // Milliseconds since the first init, sent as a string. For example, an init at 1,000
            // ms and a result at 4,500 ms gives "3500".
            propsObject.put("duration", String.valueOf(System.currentTimeMillis() - initStartTime));
            propsObject.put("cf", failContent);
            object.put("props", propsObject);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        EventReporter.report(object);
    }

    private void registerActivityCallbacks() {
        // The cast depends on init having stored the application context.
        Application application = (Application) context;
        // Forwards each lifecycle event to ActivityTracker, except save-instance-state, which is
        // ignored.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                ActivityTracker.getInstance().onCreate(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivityTracker.getInstance().onStart(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityTracker.getInstance().onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityTracker.getInstance().onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityTracker.getInstance().onStop(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.getInstance().onDestroy(activity);
            }
        });
    }

    public void startPeriodicTask() {
        // Runs the task at once and then every 300,000 ms on the timer's one background thread. A
        // second call adds another schedule to the same timer, and any call after release throws
        // because the timer is cancelled.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                PeriodicTaskRunner.getInstance().run();
            }
        }, 0, eventIntervalMs);
    }

    @Override
    public boolean isInited() {
        return inited;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    /**
     * @see UidUtil#getUid(Context)
     */
    @Override
    public String getUid() {
        return UidUtil.getUid(context);
    }

    @Override
    public String getOAID() {
        // Returns an empty string when DataFlyer never started, as in a non-main process.
        return dataFlyer == null ? "" : dataFlyer.getPrivacyData().getOAID(context);
    }

    @Override
    public void setGdprConsent(boolean gdprConsent) {
        LogUtil.d(tag, "setGdprConsent: " + gdprConsent);
        this.gdprConsent = gdprConsent;
    }

    @Override
    public boolean isGdprConsent() {
        return gdprConsent;
    }

    @Override
    public void setLogEnable(boolean logEnable) {
        LogUtil.d(tag, "setLogEnable: " + logEnable);
        this.logEnable = logEnable;
    }

    @Override
    public boolean isLogEnable() {
        return logEnable;
    }

    @Override
    public void setTestMode(boolean testMode) {
        LogUtil.d(tag, "setTestMode: " + testMode);
        this.testMode = testMode;
    }

    @Override
    public boolean isTestMode() {
        return testMode;
    }

    @Override
    public void setTestServer(String testServer) {
        LogUtil.d(tag, "setTestServer: " + testServer);
        this.testServer = testServer;
    }

    @Override
    public String getTestServer() {
        return testServer;
    }

    @Override
    public void setNetworkDebugMode(boolean networkDebugMode) {
        LogUtil.d(tag, "setNetworkDebugMode: " + networkDebugMode);
        this.networkDebugMode = networkDebugMode;
    }

    @Override
    public void setNetworkDebugMode(Network network, boolean networkDebugMode) {
        LogUtil.d(tag, "setNetworkDebugMode: " + network.getNetworkName() + ", " + networkDebugMode);
        networkDebugModes.put(network, networkDebugMode);
    }

    @Override
    public boolean isNetworkDebugMode(Network adn) {

        // A VERBOSE log level for the tag TorneRel_Network_Debug turns debug mode on for every
        // network. Otherwise a per-network entry wins over the global flag.
        if (Log.isLoggable("TorneRel_Network_Debug", Log.VERBOSE)) {
            return true;
        } else {
            return networkDebugModes.containsKey(adn) ? networkDebugModes.get(adn) : networkDebugMode;
        }
    }

    @Override
    public void setNetworkTestMode(boolean networkTestMode) {
        LogUtil.d(tag, "setNetworkTestMode: " + networkTestMode);
        this.networkTestMode = networkTestMode;
    }

    @Override
    public void setNetworkTestMode(Network network, boolean networkTestMode) {
        LogUtil.d(tag, "setNetworkTestMode: " + network.getNetworkName() + ", " + networkTestMode);
        networkTestModes.put(network, networkTestMode);
    }

    @Override
    public boolean isNetworkTestMode(Network adn) {
        // A per-network entry wins over the global flag.
        return networkTestModes.containsKey(adn) ? networkTestModes.get(adn) : networkTestMode;
    }

    @Override
    public void setGlobalNetworkConfigs(NetworkConfigs networkConfigs) {
        LogUtil.d(tag, "setGlobalNetworkConfigs");
        this.globalNetworkConfigs = networkConfigs;
    }

    @Nullable
    @Override
    public NetworkConfigs getGlobalNetworkConfigs() {
        return globalNetworkConfigs;
    }

    @Override
    public void setSegment(Segment segment) {
        LogUtil.d(tag, "setSegment: " + (segment != null ? segment : ""));
        this.segment = segment;
    }

    @Nullable
    @Override
    public Segment getSegment() {
        return segment;
    }

    @Override
    public void setDownloadConfirmNetwork(int downloadNetwork) {
        // Values outside DownloadNetwork's list are logged as errors and leave the previous
        // setting in place.
        if (DownloadNetwork.allNetworkList().contains(downloadNetwork)) {
            this.downloadConfirmNetwork = downloadNetwork;
            LogUtil.d(tag, "setDownloadConfirmNetwork: " + DownloadNetwork.getDesc(downloadNetwork));
        } else {
            LogUtil.e(tag, "setDownloadConfirmNetwork: " + DownloadNetwork.getDesc(downloadNetwork) + " not in DownloadNetwork");
        }
    }

    @Override
    public int getDownloadConfirmNetwork() {
        return downloadConfirmNetwork;
    }

    @Override
    public void setLineItemFilter(LineItemFilter lineItemFilter) {
        // A non-null filter is still stored but logs a warning; null clears the filter.
        if (lineItemFilter != null) {
            LogUtil.e(tag, "Attention! setLineItemFilter() is for local test use");
        }
        this.lineItemFilter = lineItemFilter;
    }

    @Override
    public LineItemFilter getLineItemFilter() {
        return lineItemFilter;
    }

    @Override
    public void onBackPressed(Activity activity) {
        LogUtil.d(tag, "onBackPressed");
        ActivityTracker.getInstance().onBackPressed(activity);
    }

    @Override
    public void showDebugPage() {
        DebugActivity.start(context);
    }

    @Override
    public void registerEventCallback(EventCallback eventCallback) {
        // Null is ignored, and the set keeps a single entry for a repeated callback.
        if (eventCallback != null) {
            eventCallbacks.add(eventCallback);
        }
    }

    @Override
    public void unRegisterEventCallback(EventCallback eventCallback) {
        if (eventCallback != null) {
            eventCallbacks.remove(eventCallback);
        }
    }

    public CopyOnWriteArraySet<EventCallback> getEventCallbacks() {
        // Returns the live set, not a copy; iterators see a snapshot because the set is
        // copy-on-write.
        return eventCallbacks;
    }

    @Override
    public void release() {
        LogUtil.d(tag, "release");
        // Stops the periodic task and frees shared resources and the image loader. init will not
        // recreate them, since inited stays true.
        if (timer != null) {
            timer.cancel();
        }
        ResourceReleaser.getInstance().release();
        ImageLoader.getInstance().destroy();
    }

    @Override
    public void setPersonalRecommend(boolean isEnable) {
        LogUtil.d(tag, "setPersonalRecommend : " + isEnable);
        // Stored in preferences so the choice survives restarts.
        SpUtil.getDefault().putBoolean("personal_recommend_enable", isEnable);
    }

    @Override
    public boolean getPersonalRecommendState() {
        // Defaults to enabled when nothing is stored.
        boolean isEnable = SpUtil.getDefault().getBoolean("personal_recommend_enable", true);
        LogUtil.d(tag, "getPersonalRecommendState : " + isEnable);
        return isEnable;
    }

    @Override
    public boolean checkPrEnable() {
        // The stored preference decides only when an applied config asks for the check; with no
        // config or the check off, the answer is true.
        if (global == null || !global.isCheckPersonalRecommend()) {
            return true;
        } else {
            boolean personalRecommendState = getPersonalRecommendState();
            return personalRecommendState;
        }
    }

    @Override
    public int getVersionCode() {
        return 275;
    }

    @Override
    public boolean isOverseaSdk() {
        return true;
    }

    /**
     * Receives the applied config, either at once from getGlobal or later from applyGlobal.
     */
    public interface GetGlobalListener {
        void onGlobal(Global global);
    }
}
