/*
 * Parses the reply to a privacy update and makes one callback call. A code of 0 gives
 * onSuccess(true). A nonzero code is passed through with the reply's message. An empty body gives
 * 5910, a parse error 5911, and a transport failure 5900.
 */
package com.prirato.toolbox.api;

import android.text.TextUtils;

import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.toolbox.StringFog;
import com.prirato.base.util.LogUtil;

import org.json.JSONObject;

public class PrivacyUpdateListener implements JsonRequestHelper.OnRequestListener {

    public final PrivacyUpdateTask request;

    public PrivacyUpdateListener(PrivacyUpdateTask request) {
        this.request = request;
    }

    @Override
    public void onSuccess(String response) {
        // The empty check sits outside the try, so an empty reply never reaches the parser and is
        // reported only as 5910.
        if (!TextUtils.isEmpty(response)) {
            try {
                LogUtil.log(request.api.tag, StringFog.decrypt("") + response);
                JSONObject responseJson = new JSONObject(response);
                // optInt gives 0 for an absent or non-numeric field, so a reply without it counts
                // as success.
                int code = responseJson.optInt(StringFog.decrypt(""));
                if (code == 0) { // 成功
                    request.callback.onSuccess(true);
                } else {
                    String message = responseJson.optString(StringFog.decrypt(""));
                    // The server's code is forwarded unchanged together with its message.
                    request.callback
                            .onFailed(code, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                request.callback.onFailed(5911,
                        StringFog.decrypt(""));
            }
        } else {
            request.callback.onFailed(5910,
                    StringFog.decrypt(""));
        }
    }

    @Override
    public void onFail(int errorCode) {
        // The raw transport code becomes the message text, e.g. errorCode 2 gives onFailed(5900,
        // "2").
        request.callback.onFailed(5900, String.valueOf(errorCode));
    }
}
