package com.prirato.sdk.core.jsbridge;

import com.prirato.sdk.core.webbridge.BridgeContext;

/** Answers the page's call for a share URL from the app's newer share handler. */
public class GenShareUrlListenerNew extends GenShareUrlListener {

    public GenShareUrlListenerNew(JsHandlerImpl bridge, BridgeContext context) {
        super(bridge, context);
    }
}
