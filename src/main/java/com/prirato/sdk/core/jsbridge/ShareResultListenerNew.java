package com.prirato.sdk.core.jsbridge;

import org.json.JSONObject;

/** Tells the page whether the app's share with a link went through. */
public class ShareResultListenerNew extends ShareResultListener {

    public ShareResultListenerNew(JsHandlerImpl bridge, JSONObject response) {
        super(bridge, response);
    }
}
