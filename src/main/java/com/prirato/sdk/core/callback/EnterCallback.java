package com.prirato.sdk.core.callback;

/** An entry view's render result: success, or the error. */
public interface EnterCallback {
    void status(boolean success, String error);
}
