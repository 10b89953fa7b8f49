/*
 * Turns the result of a network request made for a JavaScript call into a "call" message that
 * carries the caller's callbackId, and posts it through the bridge's webView with a success or
 * failure runnable. The data object always has a success flag. On failure, response holds the
 * error code; on success, it holds the parsed response body.
 */
package com.prirato.sdk.core.jsbridge;

import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.webbridge.BridgeContext;
import com.prirato.sdk.core.webbridge.JsCallMessage;

import org.json.JSONObject;

public class JsCallResponseListener implements JsonRequestHelper.OnRequestListener {
    public final JsHandlerImpl bridge;
    public final BridgeContext context;
    public JsCallResponseListener(JsHandlerImpl bridge, BridgeContext context) {
        this.bridge = bridge;
        this.context = context;
    }

    @Override
    public void onFail(int code) {
        // Any exception while building the message is only logged, and then no reply is posted to
        // the JavaScript side.
        try {
            JsCallMessage callMessage = new JsCallMessage("call");
            callMessage.callbackId = context.callbackId;
            JSONObject data = new JSONObject();
            data.putOpt("success", false);
            JSONObject error = new JSONObject();
            // For code 404 the data becomes {"success":false,"response":{"code":404}}.
            error.putOpt("code", code);
            data.putOpt("response", error);
            callMessage.data = data;
            Logger.logDebug("JsHandlerImpl", "the call is " + callMessage.toString());
            bridge.webView.post(new CallFailRunnable( this,callMessage));
        } catch (Exception e) {
            Logger.logDebug("JsHandlerImpl", "play error");
        }
    }

    @Override
    public void onSuccess(String url) {

        Logger.logDebug("JsHandlerImpl", "Send network response " + url);
        try {
            JsCallMessage callMessage = new JsCallMessage("call");
            callMessage.callbackId = context.callbackId;
            JSONObject data = new JSONObject();
            data.putOpt("success", true);
            try {
                // If the body is not valid JSON, the response field is left out and the message
                // still reports success true.
                data.putOpt("response", new JSONObject(url));

            }catch (Exception | Error e2){
                try {
                    e2.printStackTrace();
                } catch (Exception e) {
                    Logger.logDebug("JsHandlerImpl", "play error");
                    return;
                }
            }
            callMessage.data = data;
            Logger.logDebug("JsHandlerImpl", "the call is " + callMessage.toString());
            bridge.webView.post(new CallSuccessRunnable( this ,callMessage));
        } catch (Exception e) {
            Logger.logDebug("JsHandlerImpl", "play error");
        }
    }
}
