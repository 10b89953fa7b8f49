package com.prirato.sdk.core.jsbridge;

import com.prirato.sdk.core.webbridge.BridgeContext;

/** Hands the answer of the device profile post (1023, server type 2) to the page. */
public class ServerRequestListener extends JsCallResponseListener {

    public ServerRequestListener(JsHandlerImpl bridge, BridgeContext context) {
        super(bridge, context);
    }
}
