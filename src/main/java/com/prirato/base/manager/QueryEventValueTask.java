/*
 * Posts the current user id and a key, and returns the reply's top-level value as text; the result
 * goes only to the callback and is not stored.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.codec.StringDecoder;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the server for the value that the user's app events have given a key.
 */
public class QueryEventValueTask extends RoxTask<String> {

    public final RoxCore core;
    public final String key;

    public QueryEventValueTask(RoxCore core, String key, CommonCallback<String> callback) {
        super(callback);
        this.core = core;
        this.key = key;
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringDecoder.decode(""), PriraTo.getUserId());
        params.put(StringDecoder.decode(""), key);
    }

    @Override
    protected String parse(JSONObject response) {
        String data = StringDecoder.decode("");
        // has() is checked first because optString would turn an absent key into an empty string.
        // Absent gives null and so failure 5910; a present non-string value comes back as its
        // text.
        return response.has(data) ? response.optString(data) : null;
    }
}
