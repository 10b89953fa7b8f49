package com.tradplus.ads.mobileads.util;

/** The config's ad types, and the waterfall's sort type of a header-bidding source. */
public class TradPlusInterstitialConstants {
    public static boolean isSplashType(String adType) {
        return "splash".equals(adType);
    }

    public static boolean isNativeType(String adType) {
        return "native".equals(adType);
    }

    /** The full-screen types, whose ads the interstitial manager keeps ready in slots. */
    public static boolean isInterstitialExt(String adType) {
        return "interstitial".equals(adType) || "interstitial-video".equals(adType) || "offerwall".equals(adType);
    }

    public static boolean isHeaderBiddingType(int newSortType) {
        return newSortType == 1;
    }
}
