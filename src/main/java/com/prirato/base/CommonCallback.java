/*
 * Typed result callback: onSuccess gets the result, onFailed a code and message.
 */
package com.prirato.base;

public interface CommonCallback<T> {
    void onSuccess(T result);

    void onFailed(int code, String msg);
}
