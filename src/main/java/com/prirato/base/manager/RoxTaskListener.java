/*
 * Turns the raw HTTP answer of a RoxTask into a callback call. An empty body, a nonzero code, a
 * null parse or an exception becomes onFailed; otherwise onResult runs, then onSuccess.
 */
package com.prirato.base.manager;

import android.text.TextUtils;

import com.prirato.base.codec.StringDecoder;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.base.util.LogUtil;

import org.json.JSONObject;

public class RoxTaskListener<T> implements JsonRequestHelper.OnRequestListener {

    public final RoxTask<T> request;

    public RoxTaskListener(RoxTask<T> request) {
        this.request = request;
    }

    @Override
    public void onSuccess(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                request.callback.onFailed(5910, StringDecoder.decode(""));
                return;
            }
            LogUtil.log(request.tag, StringDecoder.decode("") + response);
            JSONObject responseJson = new JSONObject(response);
            // optInt gives 0 when the code is missing, so a reply without a code counts as
            // success.
            int code = responseJson.optInt(StringDecoder.decode(""));
            if (code != 0) {
                request.callback.onFailed(code, responseJson.optString(StringDecoder.decode("")));
                return;
            }
            T result = request.parse(responseJson);
            if (result == null) {
                request.callback.onFailed(5910, StringDecoder.decode(""));
                return;
            }
            // onResult comes first, so stored state such as the user id is updated before the
            // callback sees the result. An exception thrown by either call lands in the catch and
            // is reported as 5911.
            request.onResult(result);
            request.callback.onSuccess(result);
        } catch (Exception e) {
            e.printStackTrace();
            request.callback.onFailed(5911, StringDecoder.decode(""));
        }
    }

    @Override
    public void onFail(int errorCode) {
        // A transport failure maps to 5900, with the message text being the HTTP status, or -1
        // when none was received.
        request.callback.onFailed(5900, String.valueOf(errorCode));
    }
}
