/*
 * Writes debug lines only while TradPlus's local debug mode is on; each show overload just
 * forwards to ownShow, with the TradPlus tag unless a tag is given.
 */
package com.tradplus.ads.common.util;

import android.util.Log;

import com.tradplus.ads.mobileads.TradPlus;

/** TradPlus's log: lines for the SDK's own debugging, written in local debug mode. */
public class LogUtil {
    private static final String TAG = "TradPlus";

    public static void ownShow(String msg) {
        if (TradPlus.getLocalDebugMode()) {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void ownShow(String msg, String tag) {
        if (TradPlus.getLocalDebugMode()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void show(String msg) {
        ownShow(msg);
    }

    public static void show(String tag, String msg) {
        ownShow(msg, tag);
    }

    public static void show(String msg, Exception e) {
        ownShow(msg + ": " + e);
    }
}
