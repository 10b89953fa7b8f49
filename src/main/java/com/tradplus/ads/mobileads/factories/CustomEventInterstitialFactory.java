package com.tradplus.ads.mobileads.factories;

import com.tradplus.ads.mobileads.CustomEventInterstitial;

public class CustomEventInterstitialFactory {
    /** The network adapter of the class name; throws where there is none. */
    public static CustomEventInterstitial create(String className) throws Exception {
        return Class.forName(className).asSubclass(CustomEventInterstitial.class).getConstructor().newInstance();
    }
}
