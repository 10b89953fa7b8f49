/*
 * Bridges TradPlus's custom-event interstitial calls to a network adapter. loadInterstitial builds
 * a show listener and a load listener that forward to the custom event's listener, then calls the
 * subclass's loadCustomAd, which reports through mLoadAdapterListener. The loaded ad is kept,
 * given the show listener and makes isReady true; showInterstitial and onInvalidate hand off to
 * showAd and clean.
 */
package com.tradplus.ads.base.adapter;

import android.content.Context;

import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;

import java.util.Map;

/**
 * A network adapter (loadCustomAd, showAd, clean) in the custom-event shape that TradPlus drives: its
 * load and show events are passed on to the custom event's listener, and the ad it loaded is kept.
 */
public abstract class TPBaseAdapter extends CustomEventInterstitial {
    protected TPLoadAdapterListener mLoadAdapterListener;
    protected TPShowAdapterListener mShowListener;
    /**
     * Stays null until a load reports success; a later success overwrites it, and a failed load
     * leaves the earlier ad in place.
     */
    private TPBaseAd loadedAd;

    public abstract void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> payload);

    public abstract String getNetworkName();

    public abstract String getNetworkVersion();

    public abstract void clean();

    public void showAd() {
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public TPBaseAd getLoadedAd() {
        return loadedAd;
    }

    @Override
    public void loadInterstitial(Context context, final CustomEventInterstitialListener listener,
                                 Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Both listeners are rebuilt on each load, so subclasses can use the fields only after
        // loadInterstitial has set them.
        mShowListener = new TPShowAdapterListener() {
            public void onAdVideoStart() { listener.onInterstitialShown(); }
            public void onAdVideoClicked() { listener.onInterstitialClicked(); }
            public void onAdVideoEnd() { listener.onInterstitialDismissed(); }
            public void onAdVideoError(TPError error) { listener.onInterstitialFailed(error); }
            // A reward is passed on with no name and an amount of 0.
            public void onReward() { listener.onInterstitialRewarded(null, 0); }
        };
        mLoadAdapterListener = new TPLoadAdapterListener() {
            public void loadAdapterLoaded(TPBaseAd ad) {
                loadedAd = ad;
                // The show listener is attached here, so show events from the ad reach the custom
                // event's listener; a null ad still reports loaded but leaves isReady false.
                if (ad != null) {
                    ad.setShowListener(mShowListener);
                }
                listener.onInterstitialLoaded();
            }

            public void loadAdapterLoadFailed(TPError error) {
                listener.onInterstitialFailed(error);
            }
        };
        loadCustomAd(context, localExtras, serverExtras);
    }

    @Override
    public void showInterstitial() {
        showAd();
    }

    @Override
    public void onInvalidate() {
        clean();
    }

    @Override
    public LifecycleListener getLifecycleListener() {
        return null;
    }
}
