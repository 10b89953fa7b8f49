package com.tradplus.ads.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * What the TradPlus SDK keeps for the process: the app's context and id, the config server (the
 * manifest's {@code tradplus.config_server} meta-data) and the Activity in front, which full-screen
 * network adapters show over.
 */
public class GlobalTradPlus implements Application.ActivityLifecycleCallbacks {
    private static final GlobalTradPlus INSTANCE = new GlobalTradPlus();
    private Context context;
    private String appId;
    private String serverUrl = "";
    private Activity activity;

    public static GlobalTradPlus getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appId) {
        this.appId = appId;
        refreshContext(context);
        if (this.context != context.getApplicationContext()) {
            this.context = context.getApplicationContext();
            ((Application) this.context).registerActivityLifecycleCallbacks(this);
            try {
                ApplicationInfo info = this.context.getPackageManager()
                        .getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    serverUrl = info.metaData.getString("tradplus.config_server", "");
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
    }

    /** Takes the context that an ad is made or shown with as the Activity in front, if it is one. */
    public void refreshContext(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        activity = resumed;
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (activity == destroyed) {
            activity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
