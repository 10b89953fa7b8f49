package com.tradplus.ads.common;

/** What a network adapter wants to hear of its Activity's lifecycle. */
public interface LifecycleListener {
}
