/*
 * Adapts a TradPlus TPSplash ad to the CustomSplash contract. The constructor initializes the SDK
 * with the app id from the line item's server extras and creates the splash for its ad unit id. It
 * then forwards the SDK's load, failure, impression, click and close callbacks to the base class's
 * splash listener. loadAd starts a load and isReady asks the SDK. getAdView shows the ad into the
 * base container only on its first call and afterwards just returns that container.
 */
package com.tornerel.ads.mediation.splash;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomSplash;
import com.tornerel.ads.mediation.helper.TradPlusHelper;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.open.splash.SplashAdListener;
import com.tradplus.ads.open.splash.TPSplash;

public class TradPlusSplash extends CustomSplash {
    private TPSplash splashAd;
    private boolean adShown;

    public TradPlusSplash(Context context, ILineItem lineItem) {
        super(context, lineItem);
        // The SDK is initialized before the TPSplash is built, so the ad unit is created against
        // an initialized app id.
        TradPlusHelper.init(context, TradPlusHelper.getAppId(lineItem.getServerExtras()));
        splashAd = new TPSplash(context, TradPlusHelper.getAdUnitId(lineItem.getServerExtras()));
        splashAd.setAdListener(new SplashAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo, TPBaseAd tpBaseAd) {
                LogUtil.d(TAG, "onAdLoaded: " + tpAdInfo);
                // Only loaded and failed are reported here; the SDK's ad info and base ad are
                // logged and not passed on.
                getSplashAdListener().onAdLoaded();
            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                LogUtil.d(TAG, "onAdFailed, code is: " + tpAdError.getErrorCode() +
                        ", message is: " + tpAdError.getErrorMsg());
                getSplashAdListener().onAdFailedToLoad(TradPlusHelper.getAdError(tpAdError));
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                LogUtil.d(TAG, "onAdImpression: " + tpAdInfo);
                // The secondary line item is set before onAdShown fires, so anything reacting to
                // the shown event already sees the impression's ad info.
                setSecondaryLineItem(TradPlusHelper.generateSecondaryLineItem(TAG, tpAdInfo));
                getSplashAdListener().onAdShown();
            }

            @Override
            public void onAdShowFailed(TPAdInfo info) {
                // A show failure is only logged; no listener callback is made, so callers get
                // neither shown nor failed for this case.
                LogUtil.d(TAG, "onAdVideoError: " + info);
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                LogUtil.d(TAG, "onAdClicked: " + tpAdInfo);
                getSplashAdListener().onAdClicked();
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                LogUtil.d(TAG, "onAdClosed: " + tpAdInfo);
                getSplashAdListener().onAdClosed();
            }

            @Override
            public void onZoomOutStart(TPAdInfo tpAdInfo) {
                // Zoom-out events get only the listener's default handling and are not forwarded.
                super.onZoomOutStart(tpAdInfo);
            }

            @Override
            public void onZoomOutEnd(TPAdInfo tpAdInfo) {
                super.onZoomOutEnd(tpAdInfo);
            }
        });
    }

    @Override
    protected void loadAd() {
        splashAd.loadAd(null);
    }

    @Override
    protected boolean isReady() {
        return splashAd != null && splashAd.isReady();
    }

    @Override
    protected View getAdView() {
        // Guards against showing twice: a later call, such as a re-layout, returns the same
        // container without calling showAd again.
        if (adShown) {
            return getContainer();
        }
        adShown = true;
        splashAd.showAd(getContainer());
        return getContainer();
    }

    @Override
    protected void destroy() {

    }
}
