package com.tradplus.ads.base.bean;

import com.tradplus.ads.base.common.TPError;

/** The error that the public ad listeners get. Codes: 3 timeout, 5 no fill, 7 no network, 12 unknown unit. */
public class TPAdError extends TPError {
    public TPAdError(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    public TPAdError(TPError error) {
        super(error.getErrorCode(), error.getErrorMsg());
    }
}
