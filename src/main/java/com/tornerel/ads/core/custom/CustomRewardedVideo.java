package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.base.AdInstance;

/** The base of a network's rewarded video adapter. */
public abstract class CustomRewardedVideo extends AdInstance {

    protected CustomRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    /** The listener that the network's rewarded video events go to. */
    protected RewardedVideoAdListener getAdListener() {
        return getListener();
    }
}
