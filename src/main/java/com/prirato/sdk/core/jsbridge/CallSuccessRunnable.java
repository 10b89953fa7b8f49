/*
 * Replies to the page by handing the call message to ReplyRunnable with the listener's bridge web
 * view.
 */
package com.prirato.sdk.core.jsbridge;

import com.prirato.sdk.core.webbridge.JsCallMessage;

public class CallSuccessRunnable extends ReplyRunnable {

    public CallSuccessRunnable(JsCallResponseListener listener, JsCallMessage message) {
        super(listener.bridge.webView, message);
    }
}
