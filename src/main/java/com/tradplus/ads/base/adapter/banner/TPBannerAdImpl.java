package com.tradplus.ads.base.adapter.banner;

import android.content.Context;
import android.view.View;

import com.tradplus.ads.base.bean.TPBaseAd;

/** A loaded banner: the network's view, whose impression and click the adapter reports here. */
public class TPBannerAdImpl extends TPBaseAd {
    private final View view;

    public TPBannerAdImpl(Object networkAd, View view) {
        this.view = view;
    }

    @Override
    public View getRenderView(Context context) {
        return view;
    }

    public void adShown() {
        if (showListener != null) {
            showListener.onAdVideoStart();
        }
    }

    public void adClicked() {
        if (showListener != null) {
            showListener.onAdVideoClicked();
        }
    }
}
