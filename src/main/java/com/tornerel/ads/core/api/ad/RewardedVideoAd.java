package com.tornerel.ads.core.api.ad;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.internal.base.AdInstance;
import com.tornerel.ads.core.internal.listener.RewardListener;

/** A rewarded video ad unit of the app: load, show it, and hear the reward. */
public class RewardedVideoAd extends MediatedAd<AdInstance, RewardedVideoAdListener> implements RewardListener {

    /** What the user earned: a label and an amount. */
    public static class RewardItem {
        private final String label;
        private final int amount;

        public RewardItem(String label, int amount) {
            this.label = label;
            this.amount = amount;
        }

        public String getLabel() {
            return label;
        }

        public int getAmount() {
            return amount;
        }

        @Override
        public String toString() {
            return "RewardItem{" + label + ", " + amount + "}";
        }
    }

    public RewardedVideoAd(Context context) {
        super(context, AdInstance.class);
    }

    /** Shows the ready ad, if there is one, for that scene of the app. */
    public void showAd(Activity activity, String sceneId) {
        AdInstance ad = readyAd();
        if (ad != null) {
            ad.setSceneId(sceneId);
            ad.innerShow(activity);
        }
    }

    @Override
    public void onVideoStarted(String configId) {
        if (listener != null) {
            listener.onVideoStarted();
        }
    }

    @Override
    public void onVideoCompleted(String configId) {
        if (listener != null) {
            listener.onVideoCompleted();
        }
    }

    @Override
    public void onRewarded(String configId, RewardItem rewardItem) {
        if (listener != null) {
            listener.onRewarded(rewardItem);
        }
    }

    @Override
    public void onRewardFailed(String configId) {
        if (listener != null) {
            listener.onRewardFailed();
        }
    }
}
