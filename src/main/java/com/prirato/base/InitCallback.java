/*
 * Init outcome: onSuccess without a value, or onFailed with a code and message.
 */
package com.prirato.base;

public interface InitCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}
