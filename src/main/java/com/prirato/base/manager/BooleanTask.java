package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.codec.StringDecoder;

import org.json.JSONObject;

/**
 * A request whose answer is a yes or no: the result is the data of the reply.
 */
public abstract class BooleanTask extends RoxTask<Boolean> {

    protected BooleanTask(CommonCallback<Boolean> callback) {
        super(callback);
    }

    @Override
    protected Boolean parse(JSONObject response) {
        String data = StringDecoder.decode("");
        return response.has(data) ? response.optBoolean(data) : null;
    }
}
