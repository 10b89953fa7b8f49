package com.tradplus.ads.network;

/** Told when a unit's slots are set up and it may load. */
public interface CanLoadListener {
    void canLoad();
}
