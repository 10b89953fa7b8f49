package com.prirato.sdk.core.webbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message from the native side to the page's TaurusXJSBridge._handleMessageFromNative: the
 * reply to a call (its callback id) or an event (its id), with its data; toString is its JSON.
 */
public class JsCallMessage {
    public final String msgType;
    public String callbackId;
    public int eventId;
    public JSONObject data;

    public JsCallMessage(String msgType) {
        this.msgType = msgType;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("msgType", msgType);
            json.putOpt("callbackId", callbackId);
            if (eventId != 0) {
                json.put("eventId", eventId);
            }
            json.putOpt("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
