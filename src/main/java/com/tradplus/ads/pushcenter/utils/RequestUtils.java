package com.tradplus.ads.pushcenter.utils;

public class RequestUtils {
    private static final RequestUtils INSTANCE = new RequestUtils();

    public static RequestUtils getInstance() {
        return INSTANCE;
    }

    /** Milliseconds since the given time. */
    public long countRuntime(long since) {
        return System.currentTimeMillis() - since;
    }

    /** The ad source ("as") that a custom network adapter reports under. */
    public String getCustomAs(String adSourceId) {
        return adSourceId;
    }
}
