/*
 * Puts a MediatedAd of BannerAd inside a FrameLayout. Each load event shows the ready banner, and
 * showBanner posts the next load on this view's queue, so loads can repeat until destroy removes
 * the pending refresh.
 */
package com.tornerel.ads.core.api.ad;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.utils.ViewUtil;
import com.tornerel.ads.core.internal.base.BannerAd;

/**
 * A banner ad unit of the app, as a view: it shows each banner that loads, and loads again after
 * the banner's refresh interval (seconds) where the line item gives one.
 */
public class BannerAdView extends FrameLayout {
    private final MediatedAd<BannerAd, AdListener> ad;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            ad.loadAd();
        }
    };

    public BannerAdView(Context context) {
        super(context);
        ad = new MediatedAd<BannerAd, AdListener>(context, BannerAd.class) {
            @Override
            public void onAdLoaded(String configId) {
                // showBanner runs before super.onAdLoaded, so the app's listener hears of the load
                // only once the view is in place.
                showBanner();
                super.onAdLoaded(configId);
            }
        };
    }

    public void setAdUnitId(String adUnitId) {
        ad.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener listener) {
        ad.setAdListener(listener);
    }

    public void loadAd() {
        ad.loadAd();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    private void showBanner() {
        BannerAd banner = ad.readyAd();
        View view = banner == null ? null : banner.getAdView();
        if (view != null) {
            // The banner view is detached from any earlier parent first, since addView throws for
            // a view that already has one.
            ViewUtil.removeFromParent(view);
            removeAllViews();
            addView(view);
        }
        // Removing the pending refresh first keeps at most one refresh queued.
        removeCallbacks(refresh);
        if (banner != null && banner.getRefreshInterval() > 0) {
            // E.g. an interval of 30 gives a 30000 ms delay; an interval of 0 or less, or no
            // banner, ends the cycle.
            postDelayed(refresh, banner.getRefreshInterval() * 1000L);
        }
    }

    public void destroy() {
        removeCallbacks(refresh);
        removeAllViews();
        ad.destroy();
    }
}
