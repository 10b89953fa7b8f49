package com.tradplus.ads.mobileads;

/** TradPlus's global switches. */
public class TradPlus {
    private static volatile boolean localDebugMode;

    /** Whether TradPlus logs its own debugging lines and stack traces. */
    public static boolean getLocalDebugMode() {
        return localDebugMode;
    }

    public static void setLocalDebugMode(boolean debug) {
        localDebugMode = debug;
    }
}
