/*
 * Writes each milestone as one info line under the TradPlusLog tag, e.g. LOAD_START unit1 for the
 * step and its detail.
 */
package com.tradplus.ads.common.util;

import android.util.Log;

/** TradPlus's milestone log: each step of loading, showing and auto-loading, with its detail. */
public class CustomLogUtils {
    private static final CustomLogUtils INSTANCE = new CustomLogUtils();

    public enum TradPlusLog {
        UNITID_INIT_SUCCESS, LOAD_START, LOAD_LOADING_ADS, LOAD_ADAPTER, LOAD_ADAPTER_EXCEPTION, LOAD_TIMEOUT,
        LOAD_FAILED_NOTHING, LOAD_FAILED_FREQUENCYLIMIT, NOTFOUNT_ADAPTER, REFRESH_TIME, RETRYLOADFAILED,
        ALLRETRYLOADFAILED, SHOW_NETWORK_EXCEPTION, AUTOLOAD_BEGIN, AUTOLOAD_ALLFAILED, AUTOLOAD_ISRADEYFALSE,
        AUTOLOAD_ADCLOSED, AUTOLOAD_CHECK_EXPIRED
    }

    public static CustomLogUtils getInstance() {
        return INSTANCE;
    }

    public void log(TradPlusLog step) {
        log(step, "");
    }

    /**
     * The detail-first overload only swaps the arguments, so both orders give the same line.
     */
    public void log(String detail, TradPlusLog step) {
        log(step, detail);
    }

    public void log(TradPlusLog step, String detail) {
        // A null or empty detail writes just the step name, with no trailing space.
        Log.i("TradPlusLog", step + (detail == null || detail.isEmpty() ? "" : " " + detail));
    }
}
