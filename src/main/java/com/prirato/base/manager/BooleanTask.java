package com.prirato.base.manager;

import com.prirato.base.CommonCallback;

import org.json.JSONObject;

/**
 * A request whose success answer is the result: true.
 */
public abstract class BooleanTask extends RoxTask<Boolean> {

    protected BooleanTask(CommonCallback<Boolean> callback) {
        super(callback);
    }

    @Override
    protected Boolean parse(JSONObject response) {
        return Boolean.TRUE;
    }
}
