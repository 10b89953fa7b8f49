/*
 * Puts the app's share outcome into the page's response object and raises event 3009 on the bridge
 * with it.
 */
package com.prirato.sdk.core.jsbridge;

import com.prirato.sdk.ShareRegisterCallback;

import org.json.JSONObject;

/** Tells the page (event 3009) whether the app's share went through. */
public class ShareResultListener implements ShareRegisterCallback.ShareResultCallback {
    public final JsHandlerImpl bridge;
    public final JSONObject response;

    public ShareResultListener(JsHandlerImpl bridge, JSONObject response) {
        this.bridge = bridge;
        this.response = response;
    }

    @Override
    public void onShareResult(boolean success) {
        try {
            // Writes into the caller's own object; a failed put is only logged and the event still
            // fires.
            response.put("shareresult", success);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bridge.triggerEvent(3009, response);
    }
}
