package com.tornerel.ads.core.api.ad;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.listener.InterstitialAdListener;
import com.tornerel.ads.core.internal.base.BaseInterstitialAd;
import com.tornerel.ads.core.internal.listener.VideoPlayListener;

/** An interstitial ad unit of the app: load, then show it over an Activity. */
public class InterstitialAd extends MediatedAd<BaseInterstitialAd, InterstitialAdListener> implements VideoPlayListener {

    public InterstitialAd(Context context) {
        super(context, BaseInterstitialAd.class);
    }

    /** Shows the ready ad, if there is one, for that scene of the app. */
    public void showAd(Activity activity, String sceneId) {
        BaseInterstitialAd ad = readyAd();
        if (ad != null) {
            ad.setSceneId(sceneId);
            ad.innerShow(activity);
        }
    }

    @Override
    public void onVideoStarted(String configId) {
        if (listener != null) {
            listener.onVideoStarted();
        }
    }

    @Override
    public void onVideoCompleted(String configId) {
        if (listener != null) {
            listener.onVideoCompleted();
        }
    }
}
