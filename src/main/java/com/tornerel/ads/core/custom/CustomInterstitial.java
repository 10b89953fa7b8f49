package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.listener.InterstitialAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.base.BaseInterstitialAd;

/** The base of a network's interstitial adapter. */
public abstract class CustomInterstitial extends BaseInterstitialAd {

    protected CustomInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    /** The listener that the network's interstitial events go to. */
    protected InterstitialAdListener getAdListener() {
        return getListener();
    }
}
