package com.prirato.sdk.core.jsbridge;

import com.prirato.sdk.core.webbridge.BridgeContext;

/** Hands the answer of the page's signed GET (1011) to the page. */
public class PlayRequestListener extends JsCallResponseListener {

    public PlayRequestListener(JsHandlerImpl bridge, BridgeContext context) {
        super(bridge, context);
    }
}
