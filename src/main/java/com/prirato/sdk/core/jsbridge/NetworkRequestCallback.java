package com.prirato.sdk.core.jsbridge;

import com.prirato.sdk.core.webbridge.BridgeContext;

/** Hands the answer of the page's HTTP request (1023) to the page. */
public class NetworkRequestCallback extends JsCallResponseListener {

    public NetworkRequestCallback(JsHandlerImpl bridge, BridgeContext context) {
        super(bridge, context);
    }
}
