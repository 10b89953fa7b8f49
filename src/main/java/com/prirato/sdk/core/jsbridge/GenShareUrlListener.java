package com.prirato.sdk.core.jsbridge;

import com.prirato.sdk.ShareRegisterCallback;
import com.prirato.sdk.core.webbridge.BridgeContext;

/** Answers the page's call for a share URL with the URL the app made, or its failure. */
public class GenShareUrlListener implements ShareRegisterCallback.ShareUrlCallback {
    public final JsHandlerImpl bridge;
    public final BridgeContext context;

    public GenShareUrlListener(JsHandlerImpl bridge, BridgeContext context) {
        this.bridge = bridge;
        this.context = context;
    }

    @Override
    public void onShareUrl(String url) {
        bridge.respondShare(context, url, 0, null);
    }

    @Override
    public void onShareUrlFailed(int code, String msg) {
        bridge.respondShare(context, null, code, msg);
    }
}
