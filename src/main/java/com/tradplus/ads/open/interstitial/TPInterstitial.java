/*
 * Control passes from loadAd through ConfigLoader and manager.initWithConfig to canLoad, which
 * runs manager.load with the stored config and request id. Each slot's result then comes back
 * through the TradPlusInterstitial callbacks here, and manager-level stops come back through
 * onLoadAction. config, requestId and loadTold are per-load state shared by those callbacks.
 * loadTold makes the first success or failure the only one the app hears for that load. Every
 * reload path ends in loadAd on the main thread.
 */
package com.tradplus.ads.open.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.core.AdCacheManager;
import com.tradplus.ads.mgr.reload.AdLoadState;
import com.tradplus.ads.mgr.reload.ReloadManager;
import com.tradplus.ads.mobileads.TradPlusInterstitial;
import com.tradplus.ads.mobileads.interstitial.manager.InterstitialManager;
import com.tradplus.ads.mobileads.retry.RetryActionLoader;
import com.tradplus.ads.mobileads.util.ConfigLoader;
import com.tradplus.ads.network.CanLoadListener;
import com.tradplus.ads.network.OnConfigListener;
import com.tradplus.ads.network.response.ConfigResponse;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.volley.VolleyError;

import java.util.UUID;

/**
 * A TradPlus full-screen unit: a load fetches the unit's config (the cached one when the request
 * fails) and fills the interstitial manager's slots from its waterfall; a failed source moves the
 * waterfall on to the next untried one, the first ad that loads is told once, and a load fails when
 * every source has failed. A show shows the best ready ad for the scene. The unit loads again by
 * itself: after its ad closes, when a loaded ad has waited too long, and after a failed load (with
 * the reload manager's back-off).
 */
public class TPInterstitial implements CanLoadListener, TradPlusInterstitial.InterstitialAdListener,
        RetryActionLoader.LoadActionListener {
    private final Context context;
    private final String unitId;
    private final InterstitialManager manager;
    private InterstitialAdListener listener;
    /**
     * Holds only a config with status 0. canLoad, loadNext and the failure path all read it.
     */
    private ConfigResponse config;
    /**
     * A fresh id for each loadAd, passed to the manager with the config on every load and
     * loadNext.
     */
    private String requestId;
    /**
     * Reset for each load. The first of onInterstitialLoaded or fail that runs while a listener is
     * set sets it, and later outcomes of that load are then not told.
     */
    private boolean loadTold;

    public TPInterstitial(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
        GlobalTradPlus.getInstance().refreshContext(context);
        manager = new InterstitialManager(context, unitId, this);
        manager.adListener = this;
        manager.loadActionListener = this;
        // Registers this unit's reload action. Whatever thread the reload manager runs it on,
        // loadAd itself is posted to the main looper.
        ReloadManager.getInstance().cacheMap.put(unitId, new AdLoadState(unitId, new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                });
            }
        }));
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        requestId = UUID.randomUUID().toString();
        loadTold = false;
        ConfigLoader loader = new ConfigLoader(context, unitId, "", 0);
        loader.configListener = new OnConfigListener() {
            @Override
            public void onSuccess(ConfigResponse configResponse) {
                // A null config or a non-zero status fails the load with the server's status and
                // message; for example, status 3 becomes TPError code 3.
                if (configResponse == null || configResponse.getStatus() != 0) {
                    fail(configResponse == null ? new TPError(0, "No config")
                            : new TPError(configResponse.getStatus(), configResponse.getMsg()));
                    return;
                }
                // Stored before initWithConfig, because canLoad reads this field when the manager
                // asks to load.
                config = configResponse;
                manager.initWithConfig(configResponse);
            }

            @Override
            public void onFailed(VolleyError error) {
                // With nothing cached for the unit the load fails with code 6. Otherwise the
                // cached JSON goes through the same checks in onSuccess as a fresh answer.
                String cached = context.getSharedPreferences("flute", Context.MODE_PRIVATE).getString(unitId, "");
                if (cached.isEmpty()) {
                    fail(new TPError(6, "Config request failed: " + error.getMessage()));
                } else {
                    onSuccess(ConfigResponse.fromJson(cached, System.currentTimeMillis()));
                }
            }
        };
        // Caching is on, so a serving answer now becomes the fallback for a later failed request.
        loader.startRequest(true);
    }

    public boolean isReady() {
        return manager.getReadyAd() != null;
    }

    public void showAd(Activity activity, String sceneId) {
        GlobalTradPlus.getInstance().refreshContext(activity);
        // A null from the manager means nothing was shown for the scene, and the app is told
        // through onAdVideoError with null info.
        if (manager.showAd(sceneId) == null && listener != null) {
            listener.onAdVideoError(null);
        }
    }

    private void fail(TPError error) {
        // A reload is scheduled only together with the first told outcome. With no listener set,
        // nothing is told and no reload is scheduled.
        if (!loadTold && listener != null) {
            loadTold = true;
            listener.onAdFailed(new TPAdError(error));
            ReloadManager.getInstance().scheduleReload(unitId);
        }
    }

    @Override
    public void canLoad() {
        manager.load(config, requestId);
    }

    @Override
    public void onLoadAction(String code, String loadRequestId) {
        // Only codes 7 and 4 end the load; any other code is ignored here.
        if ("7".equals(code)) {
            fail(new TPError(7, "No network"));
        } else if ("4".equals(code)) {
            fail(new TPError(4, "Frequency limited"));
        }
    }

    @Override
    public void onInterstitialLoaded(TradPlusInterstitial interstitial) {
        if (!loadTold && listener != null) {
            loadTold = true;
            listener.onAdLoaded(interstitial.getAdInfo());
            // A success clears the reload back-off and stamps the unit's cache entry with
            // AdLoadState.EXPIRE_MILLIS.
            ReloadManager.getInstance().resetLoadState(unitId);
            AdCacheManager.getInstance().putCache(unitId, AdLoadState.EXPIRE_MILLIS);
        }
    }

    @Override
    public void onInterstitialFailed(TradPlusInterstitial interstitial, TPError error) {
        // Frees the failed ad's slot, with -1 as the value passed, before the waterfall moves on.
        manager.releaseSlot(interstitial, -1);
        // The failure is told only when loadNext starts nothing and no slot holds a ready ad. The
        // error told is that of the last failed source.
        if (!manager.loadNext(config, requestId) && manager.getFirstReadyAd() == null) {
            fail(error);
        }
    }

    @Override
    public void onInterstitialShown(TradPlusInterstitial interstitial) {
        if (listener != null) {
            listener.onAdImpression(interstitial.getAdInfo());
        }
    }

    @Override
    public void onInterstitialClicked(TradPlusInterstitial interstitial) {
        if (listener != null) {
            listener.onAdClicked(interstitial.getAdInfo());
        }
    }

    @Override
    public void onInterstitialRewarded(TradPlusInterstitial interstitial) {
        // The reward is delivered only when the listener is a RewardAdListener; a plain
        // InterstitialAdListener never hears it.
        if (listener instanceof RewardAdListener) {
            ((RewardAdListener) listener).onAdReward(interstitial.getAdInfo());
        }
    }

    @Override
    public void onInterstitialDismissed(TradPlusInterstitial interstitial) {
        // Frees the shown ad's slot and drops the unit's cache entry before telling the app. Then
        // the reload manager is told that the ad closed.
        manager.releaseSlot(interstitial, 2);
        AdCacheManager.getInstance().removeCache(unitId);
        if (listener != null) {
            listener.onAdClosed(interstitial.getAdInfo());
        }
        ReloadManager.getInstance().handleAdClosed(unitId);
    }
}
