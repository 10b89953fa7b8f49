/*
 * A ReplyRunnable built from a response listener, replying through the web view of that listener's
 * bridge.
 */
package com.prirato.sdk.core.jsbridge;

import com.prirato.sdk.core.webbridge.JsCallMessage;

public class CallFailRunnable extends ReplyRunnable {

    public CallFailRunnable(JsCallResponseListener listener, JsCallMessage message) {
        super(listener.bridge.webView, message);
    }
}
