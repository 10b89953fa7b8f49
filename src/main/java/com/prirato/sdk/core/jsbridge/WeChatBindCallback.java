package com.prirato.sdk.core.jsbridge;

import org.json.JSONObject;

/** The app's WeChat bind result, which the page hears as event 3010 ({"result": bound}). */
public class WeChatBindCallback {
    public final JsHandlerImpl bridge;

    public WeChatBindCallback(JsHandlerImpl bridge) {
        this.bridge = bridge;
    }

    public void onBindResult(boolean bound) {
        try {
            bridge.triggerEvent(3010, new JSONObject().put("result", bound));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
