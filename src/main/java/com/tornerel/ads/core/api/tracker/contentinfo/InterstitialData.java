package com.tornerel.ads.core.api.tracker.contentinfo;

/** The content of an interstitial ad. */
public class InterstitialData extends AdContentInfo {
}
