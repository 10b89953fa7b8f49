package com.tornerel.ads.core.internal.base;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.listener.AdSkipListener;

/**
 * A splash line item's adapter: the network shows its ad into the adapter's container, which the
 * app's splash view then holds.
 */
public abstract class BaseSplashAd extends ViewAd {
    private final FrameLayout container;

    protected BaseSplashAd(Context context, ILineItem lineItem) {
        super(context, lineItem);
        container = new FrameLayout(context);
    }

    protected FrameLayout getContainer() {
        return container;
    }

    protected AdListener getSplashAdListener() {
        return getListener();
    }

    /** For the network to call when the user skips the splash: the waterfall reports the skip. */
    protected void notifyAdSkipped() {
        if (mInnerAdListener instanceof AdSkipListener) {
            ((AdSkipListener) mInnerAdListener).onAdSkipped(mLineItem.getConfigId());
        }
    }

    /** The view that shows the ad. */
    protected abstract View getAdView();

    public View innerGetAdView() {
        return getAdView();
    }
}
