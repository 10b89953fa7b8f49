/*
 * Creates a CustomInterstitialAdapter for the given adapter class name, server extras and
 * broadcast identifier, bound to the interstitial that the passed TradPlusView returns; a static
 * instance is created eagerly.
 */
package com.tradplus.ads.mobileads.factory;

import com.tradplus.ads.mobileads.CustomInterstitialAdapter;
import com.tradplus.ads.mobileads.TradPlusView;

import java.util.Map;

public final class InterstitialFactory {


    protected static InterstitialFactory instance = new InterstitialFactory();


    public static CustomInterstitialAdapter create(final TradPlusView interstitialView, String className, Map<String, String> serverExtras, long broadcastIdentifier) {
        return new CustomInterstitialAdapter(interstitialView.getInterstitial(), className, serverExtras, broadcastIdentifier);
    }


}
