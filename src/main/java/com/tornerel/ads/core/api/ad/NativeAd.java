package com.tornerel.ads.core.api.ad;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.internal.base.NativeAdBase;

/** A native ad unit of the app: load, then get the ad's view in the app's layout. */
public class NativeAd extends MediatedAd<NativeAdBase, AdListener> {

    public NativeAd(Context context) {
        super(context, NativeAdBase.class);
    }

    /** The ready ad's view in the layout, or null. */
    public View getAdView(NativeAdLayout layout, String sceneId) {
        NativeAdBase ad = readyAd();
        if (ad == null) {
            return null;
        }
        ad.setSceneId(sceneId);
        return ad.innerGetAdView(context, layout);
    }
}
