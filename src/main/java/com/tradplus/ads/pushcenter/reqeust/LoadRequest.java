/*
 * Holds one load event and turns it into the JSON object that the push center sends. The event
 * name is fixed at construction, the unit, request id and code are set afterwards, and the
 * creation time is stamped when the object is built.
 */
package com.tradplus.ads.pushcenter.reqeust;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** A load event of a unit: the event, unit, request and its code (ec). */
public class LoadRequest {
    private final String event;
    /**
     * Taken when the object is built, not when it is sent, so the time key records when the event
     * was made.
     */
    private final long createTime = System.currentTimeMillis();
    private String luid;
    private String requestId;
    private String ec;

    /**
     * The context is accepted but not kept.
     */
    public LoadRequest(Context context, String event) {
        this.event = event;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setEc(String ec) {
        this.ec = ec;
    }

    public String getEc() {
        return ec;
    }

    public long getCreateTime() {
        return createTime;
    }

    public JSONObject toJson() throws JSONException {
        // luid, request_id and ec are left out while they are null, since put with a null value
        // removes the key.
        return new JSONObject().put("event", event).put("luid", luid).put("request_id", requestId).put("ec", ec)
                .put("time", createTime);
    }
}
