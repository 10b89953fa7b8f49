package com.prirato.base.util;

import android.util.Log;

import com.prirato.base.PriraTo;

/**
 * The SDK's debug log, written in test mode only.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        if (PriraTo.getTestMode()) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
