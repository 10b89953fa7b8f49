package com.tradplus.ads.network;

/** Told when all of a unit's interstitial slots have finished loading. */
public interface OnAllInterstatitialLoadedStatusListener {
}
