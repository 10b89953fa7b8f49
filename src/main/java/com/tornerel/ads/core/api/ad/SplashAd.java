package com.tornerel.ads.core.api.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.utils.ViewUtil;
import com.tornerel.ads.core.internal.base.BaseSplashAd;

/** A splash ad unit of the app: load, then show it in the app's container. */
public class SplashAd extends MediatedAd<BaseSplashAd, AdListener> {

    public SplashAd(Context context) {
        super(context, BaseSplashAd.class);
    }

    /** Shows the ready ad, if there is one, in the container. */
    public void showAd(ViewGroup container, String sceneId) {
        BaseSplashAd ad = readyAd();
        if (ad != null) {
            ad.setSceneId(sceneId);
            View view = ad.innerGetAdView();
            if (view != null) {
                ViewUtil.removeFromParent(view);
                container.removeAllViews();
                container.addView(view);
            }
        }
    }
}
