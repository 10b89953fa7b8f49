package com.tornerel.ads.core.internal.base;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;

/**
 * A banner line item's adapter: its view, and how often it refreshes (seconds; the line item's
 * setting until the waterfall carries an earlier adapter's over).
 */
public abstract class BannerAd extends ViewAd {
    private int refreshInterval;

    protected BannerAd(Context context, ILineItem lineItem) {
        super(context, lineItem);
        refreshInterval = lineItem.getBannerRefreshInterval();
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    /** The banner's view once it is loaded. */
    public abstract View getAdView();

    public AdContentInfo innerGetBannerData() {
        return new AdContentInfo();
    }
}
