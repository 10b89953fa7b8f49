package com.tradplus.ads.mobileads.callbacks;

/** The load and show callbacks' base. */
public abstract class BaseCallback {
}
