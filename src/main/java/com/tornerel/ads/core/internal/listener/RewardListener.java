package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;

/** A rewarded line item's video and reward, by its config id. */
public interface RewardListener extends AdUnitListener, VideoPlayListener {
    void onRewarded(String configId, RewardedVideoAd.RewardItem rewardItem);

    void onRewardFailed(String configId);
}
