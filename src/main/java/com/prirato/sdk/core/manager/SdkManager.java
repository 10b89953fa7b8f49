package com.prirato.sdk.core.manager;

import android.content.Context;

import com.prirato.base.PriraTo;
import com.prirato.sdk.ShareRegisterCallback;
import com.prirato.sdk.ShareRegisterCallbackNew;
import com.prirato.sdk.core.common.ImageCacheManager;

/**
 * The scene SDK's state: initialised by the app's start with its context and its share handlers;
 * whether the page's web view and its reports are tracked.
 */
public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();

    public Context appContext;
    public boolean reportEnabled = true;
    public boolean webViewEventEnabled;
    public ShareRegisterCallback shareCallback;
    public ShareRegisterCallbackNew shareNewCallback;
    private boolean initialized;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, ShareRegisterCallback shareCallback, ShareRegisterCallbackNew shareNewCallback) {
        appContext = context.getApplicationContext();
        this.shareCallback = shareCallback;
        this.shareNewCallback = shareNewCallback;
        ImageCacheManager.getInstance().init(appContext);
        initialized = true;
    }

    /** Whether init ran and the base SDK has its context. */
    public boolean isInitialized() {
        return initialized && PriraTo.getContext() != null;
    }
}
