package com.prirato.sdk.core.webbridge;

import org.json.JSONObject;

/** One call of the page on the native side: its method, its callback id, its type and its params. */
public class BridgeContext {
    public final int methodId;
    public final String callbackId;
    public final String callType;
    public final long ts;
    public final JSONObject payload;

    public BridgeContext(int methodId, String callbackId, String msgType, long ts, JSONObject params) {
        this.methodId = methodId;
        this.callbackId = callbackId;
        this.callType = msgType;
        this.ts = ts;
        this.payload = params;
    }

    @Override
    public String toString() {
        return "BridgeContext{methodId=" + methodId + ", callbackId=" + callbackId + ", callType=" + callType
                + ", payload=" + payload + "}";
    }
}
