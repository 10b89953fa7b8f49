/*
 * Builds an event report from the base params, the current user id, the event type and the value
 * as text. It hands the JSON to RoxCore.postWithRetry instead of going through RoxTask, so no
 * callback hears the outcome.
 */
package com.prirato.base.manager;

import com.prirato.base.PriraTo;
import com.prirato.base.codec.StringDecoder;
import com.prirato.base.core.CommonHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports an app event (its type and value) with the base params, through RoxCore's retrying post.
 */
public class SubmitEventTask implements Runnable {

    public final RoxCore core;
    public final String type;
    public final Object value;

    public SubmitEventTask(RoxCore core, String type, Object value) {
        this.core = core;
        this.type = type;
        this.value = value;
    }

    @Override
    public void run() {
        try {
            HashMap<String, Object> params = CommonHelper.generateBaseParams(PriraTo.getContext());
            params.put(StringDecoder.decode(""), PriraTo.getUserId());
            params.put(StringDecoder.decode(""), type);
            // A null value becomes an empty string and any other object becomes its String.valueOf
            // text; for example, the Integer 42 is sent as "42".
            params.put(StringDecoder.decode(""), value == null ? "" : String.valueOf(value));
            JSONObject payload = new JSONObject();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                payload.putOpt(param.getKey(), param.getValue());
            }
            core.postWithRetry(payload.toString());
        } catch (Exception | Error e) {
            // Failures are only printed; if one happens before postWithRetry is reached, the event
            // is dropped without a retry.
            e.printStackTrace();
        }
    }
}
