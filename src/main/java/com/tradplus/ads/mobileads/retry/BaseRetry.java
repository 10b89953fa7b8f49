package com.tradplus.ads.mobileads.retry;

/** The retry helpers' base. */
public abstract class BaseRetry {
}
