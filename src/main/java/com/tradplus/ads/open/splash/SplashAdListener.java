/*
 * The app's callbacks for a TPSplash, with the ad itself delivered through onAdLoaded. Only the
 * six abstract callbacks must be written; the zoom-out pair stays empty unless overridden.
 */
package com.tradplus.ads.open.splash;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;

public abstract class SplashAdListener {
    public abstract void onAdLoaded(TPAdInfo info, TPBaseAd ad);

    public abstract void onAdLoadFailed(TPAdError error);

    public abstract void onAdImpression(TPAdInfo info);

    public abstract void onAdShowFailed(TPAdInfo info);

    public abstract void onAdClicked(TPAdInfo info);

    public abstract void onAdClosed(TPAdInfo info);

    /** A zoom-out splash starts shrinking into the app. */
    public void onZoomOutStart(TPAdInfo info) {
    }

    public void onZoomOutEnd(TPAdInfo info) {
    }
}
