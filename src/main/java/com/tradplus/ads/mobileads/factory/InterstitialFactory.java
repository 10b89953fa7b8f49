package com.tradplus.ads.mobileads.factory;

import com.tradplus.ads.mobileads.CustomInterstitialAdapter;
import com.tradplus.ads.mobileads.TradPlusView;

import java.util.Map;

public final class InterstitialFactory {


    protected static InterstitialFactory instance = new InterstitialFactory();


    public static CustomInterstitialAdapter create(final TradPlusView interstitialView, String jsonString, Map<String, String> serverExtras, long broadcastIdentifier) {
        CustomInterstitialAdapter createInstance = new CustomInterstitialAdapter(interstitialView.getInterstitial(), jsonString, serverExtras, broadcastIdentifier);
        return createInstance;
    }


}
