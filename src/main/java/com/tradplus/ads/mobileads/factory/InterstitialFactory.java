package com.tradplus.ads.mobileads.factory;

import com.tradplus.ads.mobileads.InterstitialAdapter;
import com.tradplus.ads.mobileads.TradPlusView;

import java.util.Map;

public final class InterstitialFactory {


    protected static InterstitialFactory instance = new InterstitialFactory();


    public static InterstitialAdapter create(final TradPlusView interstitialView, String jsonString, Map<String, String> serverExtras, long broadcastIdentifier) {
        InterstitialAdapter createInstance = new InterstitialAdapter(interstitialView, jsonString, serverExtras, broadcastIdentifier);
        return createInstance;
    }


}
