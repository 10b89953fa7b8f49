/*
 * Stand-in for the MoPub SDK: rewarded ads, kept by unit. A shown ad starts, completes with its
 * reward (10 coins) and closes.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedAds {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());
    private static MoPubRewardedAdListener listener;

    public static void setRewardedAdListener(MoPubRewardedAdListener rewardedAdListener) {
        listener = rewardedAdListener;
    }

    public static void loadRewardedAd(String adUnitId) {
        loadRewardedAd(adUnitId, null);
    }

    /**
     * The parameters are ignored and no network request is made. MoPubErrorCode.loadError for the
     * unit decides success or failure.
     */
    public static void loadRewardedAd(final String adUnitId, MoPubRewardedAdManager.RequestParameters parameters) {
        main.post(new Runnable() {
            @Override
            public void run() {
                MoPubErrorCode error = MoPubErrorCode.loadError(adUnitId);
                if (error == null) {
                    loaded.add(adUnitId);
                    listener.onRewardedAdLoadSuccess(adUnitId);
                } else {
                    listener.onRewardedAdLoadFailure(adUnitId, error);
                }
            }
        });
    }

    public static boolean hasRewardedAd(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedAd(String adUnitId) {
        showRewardedAd(adUnitId, null);
    }

    /**
     * customData is ignored. The ad starts, completes with a fixed 10-coin reward and closes at
     * once, in one main-thread task. The SDK plays a full-screen ad before its completion.
     */
    public static void showRewardedAd(final String adUnitId, String customData) {
        final boolean ready = loaded.remove(adUnitId);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onRewardedAdShowError(adUnitId, MoPubErrorCode.AD_SHOW_ERROR);
                    return;
                }
                listener.onRewardedAdStarted(adUnitId);
                listener.onRewardedAdCompleted(Collections.singleton(adUnitId), new MoPubReward("coins", 10));
                listener.onRewardedAdClosed(adUnitId);
            }
        });
    }
}
