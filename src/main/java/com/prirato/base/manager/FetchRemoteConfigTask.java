/*
 * Posts the package name to the config server instead of the ROX host, and hands the callback the
 * reply's data object as JSON text.
 */
package com.prirato.base.manager;

import android.content.Context;

import com.prirato.base.CommonCallback;
import com.prirato.base.codec.StringDecoder;
import com.prirato.base.core.CommonHelper;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Fetches the remote config of a package from the config server; the callback gets its text.
 */
public class FetchRemoteConfigTask extends RoxTask<String> {

    public final RoxCore core;
    public final String packageName;

    public FetchRemoteConfigTask(RoxCore core, String packageName, CommonCallback<String> callback) {
        super(callback);
        this.core = core;
        this.packageName = packageName;
    }

    @Override
    protected String url(Context context) {
        // Overriding RoxTask.url sends this request to the config address CommonHelper gives for
        // the context, which is the same address InitializeTask uses.
        return CommonHelper.getROXConfigUrl(context);
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringDecoder.decode(""), packageName);
    }

    @Override
    protected String parse(JSONObject response) {
        JSONObject data = response.optJSONObject(StringDecoder.decode(""));
        // A missing data object yields null, which RoxTaskListener turns into failure 5910; a
        // present one is re-serialized with toString rather than passed on as the raw reply text.
        return data == null ? null : data.toString();
    }
}
