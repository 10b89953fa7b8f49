package com.tradplus.ads.mobileads;

import android.content.Context;
import android.util.LruCache;

/** TradPlus's global switches: debug mode, the privacy answers handed to networks (-1 unset). */
public class TradPlus {
    private static volatile boolean localDebugMode;
    private static final LruCache<String, String> frequencyCache = new LruCache<>(64);

    /** Whether TradPlus logs its own debugging lines and stack traces. */
    public static boolean getLocalDebugMode() {
        return localDebugMode;
    }

    public static LruCache<String, String> getFrequencyCache() {
        return frequencyCache;
    }

    public static int isCCPADoNotSell(Context context) {
        return -1;
    }

    public static int isCOPPAAgeRestrictedUser(Context context) {
        return -1;
    }

    public static boolean isEUTraffic(Context context) {
        return false;
    }

    public static int getGDPRDataCollection(Context context) {
        return -1;
    }

    public static int getGDPRChild(Context context) {
        return -1;
    }
}
