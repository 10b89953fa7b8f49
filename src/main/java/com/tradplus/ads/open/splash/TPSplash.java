/*
 * TPSplash owns a TradPlusView and listens to it. A loaded ad is held in ad until showAd renders
 * it into the view, moves the view into the container and posts close after COUNTDOWN_MILLIS.
 * showAd clears the held ad, so each ad is shown at most once, and isReady reports whether one is
 * held. When loadAd was given a container, onAdLoaded shows the ad immediately.
 */
package com.tradplus.ads.open.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.common.AdFormat;
import com.tradplus.ads.common.util.Views;
import com.tradplus.ads.mobileads.TradPlusView;

/**
 * A TradPlus splash unit: it loads the unit's waterfall and, shown into a container, shows the ad
 * for its countdown, then removes it and tells that it closed.
 */
public class TPSplash implements TradPlusView.AdViewListener {
    /**
     * Five seconds: showAd posts close this long after the view joins the container.
     */
    static final long COUNTDOWN_MILLIS = 5000;
    private final TradPlusView view;
    private SplashAdListener listener;
    private TPBaseAd ad;
    private ViewGroup container;
    /**
     * Runs on the view's handler. It takes the view out of whatever parent holds it, then tells
     * the app the ad closed.
     */
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            Views.removeFromParent(view);
            onAdClosed();
        }
    };

    public TPSplash(Context context, String unitId) {
        view = new TradPlusView(context, AdFormat.SPLASH);
        view.setAdUnitId(unitId);
        view.setAdViewListener(this);
    }

    public void setAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /** Loads; with a container the ad is shown there as soon as it loads. */
    public void loadAd(ViewGroup container) {
        this.container = container;
        // Drops any ad from an earlier load, so isReady is false until this load returns.
        ad = null;
        view.loadAd();
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd(ViewGroup container) {
        if (ad == null) {
            if (listener != null) {
                listener.onAdShowFailed(view.getAdInfo());
            }
            return;
        }
        view.removeAllViews();
        view.addView(ad.getRenderView(view.getContext()));
        // The view is detached first because Android throws when a view that already has a parent
        // is added to another.
        Views.removeFromParent(view);
        container.addView(view);
        // Cleared so the same ad cannot be shown twice and isReady turns false.
        ad = null;
        view.postDelayed(close, COUNTDOWN_MILLIS);
        onAdShown();
    }

    @Override
    public void onAdLoaded(TPBaseAd loaded) {
        ad = loaded;
        if (listener != null) {
            listener.onAdLoaded(view.getAdInfo(), loaded);
        }
        // With a null container the app must call showAd itself once isReady is true.
        if (container != null) {
            showAd(container);
        }
    }

    @Override
    public void onAdFailed(TPError error) {
        if (listener != null) {
            listener.onAdLoadFailed(new TPAdError(error));
        }
    }

    @Override
    public void onAdShown() {
        if (listener != null) {
            listener.onAdImpression(view.getAdInfo());
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked(view.getAdInfo());
        }
    }

    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed(view.getAdInfo());
        }
    }
}
