package com.prirato.sdk.core.config;

/** A page's render result: success, or the failure's code and message. */
public interface StatusCallback {
    void status(boolean success, int code, String msg);
}
