package com.tornerel.ads.core.internal.base;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;

/** A native line item's adapter whose network gives the ad's content. */
public abstract class NativeAd2 extends AbstractAd {

    protected NativeAd2(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    public AdContentInfo innerGetAdContentInfo() {
        return new AdContentInfo();
    }
}
