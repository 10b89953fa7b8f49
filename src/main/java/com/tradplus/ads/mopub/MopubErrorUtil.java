package com.tradplus.ads.mopub;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.NativeErrorCode;
import com.tradplus.ads.base.common.TPError;

/** MoPub's load errors as TradPlus errors: no fill is code 5, a bad request 4, the rest 0. */
public class MopubErrorUtil {
    public static TPError getTradPlusErrorCode(String message, MoPubErrorCode errorCode) {
        int code = errorCode == MoPubErrorCode.NO_FILL ? 5 : errorCode == MoPubErrorCode.MISSING_AD_UNIT_ID ? 4 : 0;
        return new TPError(code, message + " (" + errorCode + ")");
    }

    public static TPError getTradPlusNativeErrorCode(String message, NativeErrorCode errorCode) {
        int code = errorCode == NativeErrorCode.NETWORK_NO_FILL ? 5 : 4;
        return new TPError(code, message + " (" + errorCode + ")");
    }
}
