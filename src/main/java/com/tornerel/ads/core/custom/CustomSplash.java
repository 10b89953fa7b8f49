/*
 * Base for network splash adapters: it passes their context and line item to the splash base,
 * which builds the container they show into.
 */
package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.base.BaseSplashAd;

/** The base of a network's splash adapter. */
public abstract class CustomSplash extends BaseSplashAd {

    protected CustomSplash(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }
}
