/*
 * Is the base a network adapter extends so TradPlus can drive it: loadInterstitial gets the
 * context, a listener and the local and server extras, and the adapter answers through that
 * listener. TradPlusView creates one per source by class name and calls onInvalidate on it before
 * replacing it or when the view is destroyed.
 */
package com.tradplus.ads.mobileads;

import android.content.Context;

import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.common.LifecycleListener;

import java.util.Map;

/** A network's ad as TradPlus drives it: load with the source's extras, show, invalidate. */
public abstract class CustomEventInterstitial {
    public interface CustomEventBidingCallback {
        void onBidingInfo(String ecpm);
    }

    public interface CustomEventInterstitialListener {
        void onInterstitialLoad();

        void onInterstitialLoaded();

        void onInterstitialFailed(TPError error);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onLeaveApplication();

        void onInterstitialDismissed();

        void onInterstitialRewarded(String name, int amount);
    }

    /** Where a bidding network's adapter tells its eCPM. */
    protected CustomEventBidingCallback bidingCallback;

    public abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                          Map<String, Object> localExtras, Map<String, String> serverExtras);

    public abstract void showInterstitial();

    public abstract void onInvalidate();

    public abstract LifecycleListener getLifecycleListener();

    /**
     * Until this is called, bidingCallback is null.
     */
    public void setCustomEventBidingCallback(CustomEventBidingCallback callback) {
        bidingCallback = callback;
    }
}
