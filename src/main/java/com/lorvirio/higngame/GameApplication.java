/*
 * Initialises each SDK once per process when the app starts, in a fixed order: the embed SDK,
 * GaidUtil, the TorneRelAds default instance, PriraTo, then the SdkManager.
 */
package com.lorvirio.higngame;

import android.app.Application;
import android.util.Log;

import com.prirato.base.CommonBuilder;
import com.prirato.base.InitCallback;
import com.prirato.base.PriraTo;
import com.prirato.sdk.core.manager.SdkManager;
import com.tornerel.ads.core.api.TorneRelAds;

import we.studio.embed.EmbedSDK;

/**
 * The app's start: initialises the SDK parts as the game engine's host does.
 */
public class GameApplication extends Application {
    private static final String TAG = "GameApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        EmbedSDK.getInstance().init(this);
        GaidUtil.init(this);
        // Test mode and the test server are set on the default instance before its init call.
        TorneRelAds.getDefault().setTestMode(true);
        TorneRelAds.getDefault().setTestServer(getString(R.string.tornerel_config_server));
        TorneRelAds.getDefault().init(this, getString(R.string.tornerel_app_id));
        // PriraTo gets its app id, key, server URL and a device id generated by PriraTo itself;
        // the init result is only logged, so a failure does not stop startup.
        PriraTo.init(this, new CommonBuilder()
                .setAppId(getString(R.string.prirato_app_id))
                .setAppKey(getString(R.string.prirato_app_key))
                .setUrl(getString(R.string.prirato_server_url))
                .setDeviceId(PriraTo.genDefaultDeviceId(this)), new InitCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "PriraTo init succeeded");
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.w(TAG, "PriraTo init failed: " + code + " " + msg);
            }
        });
        // The game has no share handlers of its own to hand the scene pages.
        SdkManager.getInstance().init(this, null, null);
    }
}
