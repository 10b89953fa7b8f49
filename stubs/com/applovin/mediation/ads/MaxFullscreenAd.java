/*
 * Stand-in for the AppLovin MAX SDK: what its full-screen ads share. A unit id loads an ad on the
 * main thread, except an empty id (error -22) and one starting with "nofill" (error 204); a
 * loaded ad shows once: displayed, its own events, then hidden.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * Unlike AppLovin's MAX SDK, which opens a full-screen ad and reports hidden only when the user
 * closes it, this stub draws nothing. It runs the whole show in one main-thread task: displayed,
 * then revenue paid, then the subclass's events, then hidden. It also never asks a network for an
 * ad.
 */
abstract class MaxFullscreenAd {
    final Handler main = new Handler(Looper.getMainLooper());
    final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                MaxError error = loadError(adUnitId);
                if (error != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                } else {
                    loadedAd = new MaxAd(adUnitId, format);
                    listener.onAdLoaded(loadedAd);
                }
            }
        });
    }

    static MaxError loadError(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return new MaxError(-22, "Invalid ad unit id");
        }
        return adUnitId.startsWith("nofill") ? new MaxError(204, "No fill") : null;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(String placement) {
        final MaxAd ad = loadedAd;
        if (ad == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdDisplayFailed(null, new MaxError(-23, "Ad not ready"));
                }
            });
            return;
        }
        loadedAd = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                whileShown(ad);
                listener.onAdHidden(ad);
            }
        });
    }

    /** The ad's own events between displayed and hidden. */
    void whileShown(MaxAd ad) {
    }

    public void destroy() {
        loadedAd = null;
    }
}
