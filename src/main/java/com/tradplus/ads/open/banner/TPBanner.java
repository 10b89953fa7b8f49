/*
 * TPBanner is its own AdViewListener, so TradPlusView's results arrive here and become
 * BannerAdListener calls carrying the view's current ad info. Each loaded ad replaces whatever the
 * view showed. The first load seen while a listener is set is reported as loaded, and every later
 * one as a refresh.
 */
package com.tradplus.ads.open.banner;

import android.content.Context;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.common.AdFormat;
import com.tradplus.ads.mobileads.TradPlusView;

/**
 * A TradPlus banner unit as a view: it loads the unit's waterfall and shows the banner that loads;
 * with the config's refresh time it loads the next one, told as refreshed.
 */
public class TPBanner extends TradPlusView implements TradPlusView.AdViewListener {
    private BannerAdListener listener;
    /**
     * Set by the first load told to a listener and never cleared, so even a later loadAd call is
     * reported as a refresh.
     */
    private boolean loaded;

    public TPBanner(Context context) {
        super(context, AdFormat.BANNER);
        setAdViewListener(this);
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId) {
        setAdUnitId(adUnitId);
        loadAd();
    }

    public void onDestroy() {
        destroy();
    }

    @Override
    public void onAdLoaded(TPBaseAd ad) {
        // Cleared first so that only one ad view is shown. A null ad leaves the banner empty but
        // is still reported as a load.
        removeAllViews();
        if (ad != null) {
            addView(ad.getRenderView(getContext()));
        }
        if (listener == null) {
            return;
        }
        // A load that arrives while no listener is set does not set the flag, so the next load
        // with a listener is still reported as the first.
        if (loaded) {
            listener.onBannerRefreshed();
        } else {
            loaded = true;
            listener.onAdLoaded(getAdInfo());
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
            listener.onAdImpression(getAdInfo());
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked(getAdInfo());
        }
    }

    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed(getAdInfo());
        }
    }
}
