/*
 * Runs on a ThreadManager worker to change one privacy item. It adds the user id, key and value to
 * the shared base parameters, copies them into a JSON body and posts it, with the standard
 * headers, to api.baseUrl plus a decoded suffix. PrivacyUpdateListener reports the outcome through
 * this task's callback. An exception thrown inside the try block gives failure 5901 instead.
 */
package com.prirato.toolbox.api;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.toolbox.StringFog;
import com.prirato.base.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PrivacyUpdateTask implements Runnable {

    public final PrivacyApi api;

    public final String key;

    /**
     * Sent as a string, whatever the setting's type; the server reads it as such.
     */
    public final String value;

    public final CommonCallback callback;

    public PrivacyUpdateTask(PrivacyApi api, String key, String value, CommonCallback callback) {
        this.api = api;
        this.key = key;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public void run() {
        HashMap<String, Object> params = CommonHelper.generateBaseParams(PriraTo.getContext());
        // All three puts use HashMap.put, so they replace any base parameter stored under the same
        // key.
        params.put(StringFog.decrypt(""), PriraTo.getUserId());
        params.put(StringFog.decrypt(""), key);
        // A null value is kept in the map but dropped by putOpt, so the body then carries the key
        // without a value field.
        params.put(StringFog.decrypt(""), value);

        String url = api.baseUrl + StringFog.decrypt("");

        LogUtil.log(api.tag, StringFog.decrypt("") + url);

        try {
            JSONObject request = new JSONObject();
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                // This local shadows the field key; the field's value was already stored in params
                // above.
                String key = iterator.next();
                request.putOpt(key, params.get(key));
            }

            Map<String, String> headers = HttpUtils.generatePriraToPostHeader();

            // The listener gets this task so it can log with api.tag and answer through callback.
            JsonRequestHelper.post(url, headers, request.toString(), new PrivacyUpdateListener(this));
        } catch (Exception e) {
            // Reported before logging; the listener is never created on this path.
            callback.onFailed(5901,
                    StringFog.decrypt(""));
            LogUtil.log(api.tag, StringFog.decrypt(""));
            e.printStackTrace();
        }
    }
}
