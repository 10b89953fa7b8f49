/*
 * Sends an HTTP call's reply message to the bridge's web view through ReplyRunnable.
 */
package com.prirato.sdk.core.jsbridge;

import com.prirato.sdk.core.webbridge.JsCallMessage;

public class HttpCallbackRunnable extends ReplyRunnable {

    public HttpCallbackRunnable(JsHandlerImpl bridge, JsCallMessage message) {
        super(bridge.webView, message);
    }
}
