/*
 * Gets this device's user id from the server using only the base params, and stores it in
 * UserManager before the callback hears it.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.codec.StringDecoder;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the server for this device's user id, which becomes the SDK's user id.
 */
public class FetchUserIdTask extends RoxTask<String> {

    public final UserManager userManager;

    public FetchUserIdTask(UserManager userManager, CommonCallback<String> callback) {
        super(callback);
        this.userManager = userManager;
    }

    /**
     * Adds nothing, so the body holds only CommonHelper's base params.
     */
    @Override
    protected void putParams(HashMap<String, Object> params) {
    }

    @Override
    protected String parse(JSONObject response) {
        JSONObject data = response.optJSONObject(StringDecoder.decode(""));
        // optString gives an empty string when the key is absent, so only a missing data object
        // fails, and an empty id still reaches setUserId.
        return data == null ? null : data.optString(StringDecoder.decode(""));
    }

    @Override
    protected void onResult(String result) {
        userManager.setUserId(result);
    }
}
