package com.prirato.sdk.core.common;

import android.util.Log;

import com.prirato.base.util.LogUtil;

/** The scene SDK's log: debug lines in test mode, errors always. */
public class Logger {

    public static void logDebug(String tag, String msg) {
        LogUtil.log(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
