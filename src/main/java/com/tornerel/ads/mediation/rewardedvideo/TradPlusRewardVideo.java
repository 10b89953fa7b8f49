/*
 * Wraps a TradPlus rewarded video in the CustomRewardedVideo contract. The constructor does all
 * setup: it initializes the helper with the app id from the server extras and creates the TPReward
 * with a listener that forwards events to getAdListener(). loadAd, isReady and show then pass
 * through to that object. Impression rather than load reports onAdShown, and onAdReward builds the
 * reward item from the ad info.
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.mediation.helper.TradPlusHelper;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

public class TradPlusRewardVideo extends CustomRewardedVideo {

    private TPReward tpReward;

    @Override
    public String getNetworkSdkVersion() {
        return TradPlusHelper.getSdkVersion();
    }

    @Override
    public String getMediationVersion() {
        return TradPlusHelper.getMediationVersion();
    }

    public TradPlusRewardVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);

        // Runs on every construction with this line item's app id, before the TPReward is created.
        TradPlusHelper.init(context, TradPlusHelper.getAppId(lineItem.getServerExtras()));

        tpReward = new TPReward(context, TradPlusHelper.getAdUnitId(lineItem.getServerExtras()));
        tpReward.setAdListener(new RewardAdListener() {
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
                // The secondary line item is set only at impression, so it is still unset right
                // after a load.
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
                // Only logged; no listener callback follows a video error.
                LogUtil.d(TAG, "onAdVideoError: " + tpAdInfo);
            }

            @Override
            public void onAdReward(TPAdInfo tpAdInfo) {
                LogUtil.d(TAG, "onAdReward: " + tpAdInfo);
                // The reward name and amount are read directly from fields of the TPAdInfo passed
                // to this callback, with no default when they are absent.
                RewardedVideoAd.RewardItem rewardItem = new RewardedVideoAd.RewardItem(tpAdInfo.rewardName, tpAdInfo.rewardNumber);
                getAdListener().onRewarded(rewardItem);
            }
        });
    }

    @Override
    protected void loadAd() {
        tpReward.loadAd();
    }

    @Override
    protected boolean isReady() {
        // tpReward is always assigned in the constructor, so no null check is made.
        return tpReward.isReady();
    }

    @Override
    protected void show(@Nullable Activity activity) {
        String placementName = getSceneId();
        LogUtil.d(TAG, "show sceneId: " + placementName);

        // With a null Activity, showAd is skipped and only a log line records it, so no shown,
        // closed or reward callback follows.
        if (activity != null) {
            // The scene id is passed as the placement name even when it is null or empty.
            tpReward.showAd(activity, placementName);
        } else {
            LogUtil.d(TAG, "can't show, Activity is null");
        }
    }

    /**
     * The TPReward is left as is; nothing is released.
     */
    @Override
    protected void destroy() {
    }
}
