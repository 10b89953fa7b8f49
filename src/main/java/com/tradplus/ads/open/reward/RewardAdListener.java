package com.tradplus.ads.open.reward;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;

/** A rewarded unit's listener: an interstitial's, and the reward (name and amount in the info). */
public interface RewardAdListener extends InterstitialAdListener {
    void onAdReward(TPAdInfo info);
}
