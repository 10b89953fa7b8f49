package com.tradplus.ads.base.common;

/** Why a TradPlus load or show failed: a code (0 when none applies) and a message. */
public class TPError {
    private int errorCode;
    private final String errorMsg;

    public TPError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public TPError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMsg;
    }
}
