/*
 * Runs the init request against the config server and writes the returned token, secret and region
 * both onto RoxCore and into PreferenceStore. It also passes one value to core.saveValue and
 * stores another in ConfigCenter, then points DataFlyerHelper at the event URL. The callback given
 * to RoxTask checks core.initialized on both paths, so after a success nothing reaches
 * initCallback again. onResult runs before that callback, so the fresh values are stored even when
 * init had already succeeded.
 */
package com.prirato.base.manager;

import android.content.Context;

import com.prirato.base.CommonCallback;
import com.prirato.base.codec.StringDecoder;
import com.prirato.base.config.ConfigCenter;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.dataflyer.DataFlyerHelper;
import com.prirato.base.util.PreferenceStore;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Fetches the SDK's config from the config server, keeps its values (token, secret, region, and
 * the settings that ConfigCenter serves, among them the event uploader's server), and ends init: the init callback hears the result,
 * unless the values kept from an earlier start already made init succeed.
 */
public class InitializeTask extends RoxTask<JSONObject> {

    public final RoxCore core;
    public final Context context;

    public InitializeTask(final RoxCore core, Context context) {
        super(new CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The flag is set before onSuccess is called, so any later success finds it true
                // and stays silent.
                if (!core.initialized) {
                    core.initialized = true;
                    core.initCallback.onSuccess();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure leaves initialized false, so a later successful run can still report
                // success.
                if (!core.initialized) {
                    core.initCallback.onFailed(code, msg);
                }
            }
        });
        this.core = core;
        this.context = context;
    }

    @Override
    protected String url(Context context) {
        return CommonHelper.getROXConfigUrl(context);
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
    }

    @Override
    protected JSONObject parse(JSONObject response) {
        // A missing data object gives null here, which RoxTaskListener turns into failure 5910, so
        // onResult never sees null.
        return response.optJSONObject(StringDecoder.decode(""));
    }

    @Override
    protected void onResult(JSONObject data) {
        PreferenceStore store = PreferenceStore.getInstance();
        // optString yields an empty string for an absent key, so a missing field overwrites both
        // the cached value and the stored one with empty text.
        core.cachedToken = data.optString(StringDecoder.decode(""));
        store.putString(context, StringDecoder.decode(""), StringDecoder.decode(""), core.cachedToken);
        core.cachedSecret = data.optString(StringDecoder.decode(""));
        store.putString(context, StringDecoder.decode(""), StringDecoder.decode(""), core.cachedSecret);
        core.region = data.optString(StringDecoder.decode(""));
        store.putString(context, StringDecoder.decode(""), StringDecoder.decode(""), core.region);
        core.saveValue(data.optString(StringDecoder.decode("")));
        ConfigCenter.getInstance().putString(context, StringDecoder.decode(""), StringDecoder.decode(""),
                data.optString(StringDecoder.decode("")));
        // This comes after the writes above, so any of them that the event URL depends on is
        // already stored when the URL is read.
        DataFlyerHelper.getInstance().setServerUrl(CommonHelper.getROXEventUrl(context));
    }
}
