/*
 * Wraps a TradPlus interstitial in the CustomInterstitial contract. All setup happens in the
 * constructor: it initializes the helper with the app id from the server extras, then creates the
 * TPInterstitial and attaches its listener. loadAd, isReady and show then just pass through to
 * that one object. Callbacks go to getAdListener(), and the impression callback, not the load
 * callback, is the one that reports onAdShown.
 */
package com.tornerel.ads.mediation.interstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomInterstitial;
import com.tornerel.ads.mediation.helper.TradPlusHelper;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

public class TradPlusInterstitial extends CustomInterstitial {

    private TPInterstitial tpInterstitial;

    @Override
    public String getNetworkSdkVersion() {
        return TradPlusHelper.getSdkVersion();
    }

    @Override
    public String getMediationVersion() {
        return TradPlusHelper.getMediationVersion();
    }

    public TradPlusInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);

        // Helper init runs on every construction with this line item's app id, before the
        // TPInterstitial is created.
        TradPlusHelper.init(context, TradPlusHelper.getAppId(lineItem.getServerExtras()));

        tpInterstitial = new TPInterstitial(context, TradPlusHelper.getAdUnitId(lineItem.getServerExtras()));
        tpInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                LogUtil.d(TAG, "onAdLoaded: " + tpAdInfo);
                getAdListener().onAdLoaded();
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                LogUtil.d(TAG, "onAdClicked: " + tpAdInfo);
                getAdListener().onAdClicked();
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                LogUtil.d(TAG, "onAdImpression: " + tpAdInfo);
                // The secondary line item comes from the impression info, so it is set only once
                // the ad has been shown, not at load.
                setSecondaryLineItem(TradPlusHelper.generateSecondaryLineItem(TAG, tpAdInfo));
                getAdListener().onAdShown();
            }

            @Override
            public void onAdFailed(TPAdError tpAdError) {
                LogUtil.d(TAG, "onAdFailed, code is: " + tpAdError.getErrorCode() + ", message is: " + tpAdError.getErrorMsg());
                getAdListener().onAdFailedToLoad(TradPlusHelper.getAdError(tpAdError));
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                LogUtil.d(TAG, "onAdClosed: " + tpAdInfo);
                getAdListener().onAdClosed();
            }

            @Override
            public void onAdVideoError(TPAdInfo tpAdInfo) {
                // Video errors are only logged; the framework listener gets no call.
                LogUtil.d(TAG, "onAdVideoError: " + tpAdInfo);
            }
        });
    }

    @Override
    protected void loadAd() {
        tpInterstitial.loadAd();
    }

    @Override
    protected boolean isReady() {
        // No null check is needed because the constructor always assigns tpInterstitial.
        return tpInterstitial.isReady();
    }

    @Override
    protected void show(@Nullable Activity activity) {
        String placementName = getSceneId();
        LogUtil.d(TAG, "show sceneId: " + placementName);

        // With a null Activity, showAd is skipped and only a log line records it, so no shown,
        // closed or failure callback follows.
        if (activity != null) {
            // The scene id is passed as the placement name even when it is null or empty.
            tpInterstitial.showAd(activity, placementName);
        } else {
            LogUtil.d(TAG, "can't show, Activity is null");
        }
    }

    /**
     * No TradPlus object is released here.
     */
    @Override
    protected void destroy() {
    }
}
