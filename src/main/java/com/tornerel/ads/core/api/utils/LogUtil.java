package com.tornerel.ads.core.api.utils;

import android.util.Log;

import com.tornerel.ads.core.api.TorneRelAds;

/**
 * The ad SDK's log: debug lines while the app enables the SDK's log, errors always.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        if (TorneRelAds.getDefault().isLogEnable()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
