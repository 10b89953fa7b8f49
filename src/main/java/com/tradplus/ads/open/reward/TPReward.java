package com.tradplus.ads.open.reward;

import android.content.Context;

import com.tradplus.ads.open.interstitial.TPInterstitial;

/** A TradPlus rewarded unit: a full-screen unit whose listener also hears the reward. */
public class TPReward extends TPInterstitial {
    public TPReward(Context context, String unitId) {
        super(context, unitId);
    }
}
