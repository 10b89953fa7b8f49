package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.base.BaseFeedAd;

/** The base of a network's feed list adapter (its feeds' type is the network's). */
@SuppressWarnings("rawtypes")
public abstract class CustomFeedList extends BaseFeedAd {

    protected CustomFeedList(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }
}
