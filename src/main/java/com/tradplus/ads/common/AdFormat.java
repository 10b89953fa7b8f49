package com.tradplus.ads.common;

/** The kind of ad that a TradPlus ad view loads. */
public enum AdFormat {
    BANNER, NATIVE, SPLASH, INTERSTITIAL
}
