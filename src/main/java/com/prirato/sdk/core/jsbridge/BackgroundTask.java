/*
 * Reads data.url and data.params from the bridge call's payload and posts the params as a JSON
 * body with the SDK's post headers. The answer goes to a JsCallResponseListener tied to the same
 * bridge and call.
 */
package com.prirato.sdk.core.jsbridge;

import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.sdk.core.webbridge.BridgeContext;

import org.json.JSONObject;

/**
 * The page's background request (1024): posts its params to its URL off the main thread; the
 * page hears the answer.
 */
public class BackgroundTask implements Runnable {
    public final JsHandlerImpl bridge;
    public final BridgeContext context;

    public BackgroundTask(JsHandlerImpl bridge, BridgeContext context) {
        this.bridge = bridge;
        this.context = context;
    }

    @Override
    public void run() {
        JsCallResponseListener listener = new JsCallResponseListener(bridge, context);
        JSONObject data = context.payload == null ? null : context.payload.optJSONObject("data");
        // A missing payload, data object or url fails the call with -100 before any request is
        // made.
        if (data == null || data.optString("url").isEmpty()) {
            listener.onFail(-100);
            return;
        }
        JSONObject params = data.optJSONObject("params");
        // Absent params are sent as an empty JSON object, {}.
        JsonRequestHelper.post(data.optString("url"), HttpUtils.generatePriraToPostHeader(),
                params == null ? "{}" : params.toString(), listener);
    }
}
