package com.tradplus.ads.base.bean;

import android.content.Context;
import android.view.View;

import com.tradplus.ads.base.adapter.TPShowAdapterListener;

/** An ad that a network adapter loaded: the view to show, and who hears of its impression and click. */
public abstract class TPBaseAd {
    protected TPShowAdapterListener showListener;

    public void setShowListener(TPShowAdapterListener showListener) {
        this.showListener = showListener;
    }

    public abstract View getRenderView(Context context);
}
