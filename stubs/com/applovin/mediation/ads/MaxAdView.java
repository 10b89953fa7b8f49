/*
 * Stand-in for the AppLovin MAX SDK: a banner (or MREC, leader) ad view. A loaded banner pays its
 * revenue at once; a tap on it is a click.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/**
 * Unlike AppLovin's MAX SDK, which loads a banner creative from its ad networks, this stub
 * requests nothing over the network and only paints a coloured block. Its load fails only for an
 * empty unit id (-22) or an id starting with "nofill" (204).
 */
public class MaxAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.format = format;
        setBackgroundColor(0xFF1E3A8A);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null) {
                    listener.onAdClicked(ad);
                }
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                MaxError error = MaxFullscreenAd.loadError(adUnitId);
                if (error != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                    return;
                }
                ad = new MaxAd(adUnitId, format);
                listener.onAdLoaded(ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            }
        });
    }

    /** This stand-in never refreshes a banner on its own. */
    public void stopAutoRefresh() {
    }

    public void destroy() {
        ad = null;
    }
}
