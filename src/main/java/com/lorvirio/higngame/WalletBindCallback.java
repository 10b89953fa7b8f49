/*
 * Outcome of a wallet bind: success, or a failure code and message.
 */
package com.lorvirio.higngame;

public interface WalletBindCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}
