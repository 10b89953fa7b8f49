package com.tornerel.ads.core.api.ad.track;

/** Hears that a tracked view made its impression. */
public abstract class SimpleImpressionListener {
    public abstract void onImpression();
}
