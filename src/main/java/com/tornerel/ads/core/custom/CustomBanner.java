package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.base.BannerAd;

/** The base of a network's banner adapter. */
public abstract class CustomBanner extends BannerAd {

    protected CustomBanner(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    /** The listener that the network's banner events go to. */
    protected AdListener getAdListener() {
        return getListener();
    }
}
