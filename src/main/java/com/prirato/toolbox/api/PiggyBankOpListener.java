/*
 * Turns the outcome of a piggy-bank operation into one call on the task's callback. A JSON reply
 * whose code field is 0 gives onSuccess(true). A nonzero code is passed on with the reply's
 * message. An empty body gives 5910, a parse error 5911, and a transport failure 5900.
 */
package com.prirato.toolbox.api;

import android.text.TextUtils;

import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.toolbox.StringFog;
import com.prirato.base.util.LogUtil;

import org.json.JSONObject;

public class PiggyBankOpListener implements JsonRequestHelper.OnRequestListener {

    public final PiggyBankOpTask request;

    public PiggyBankOpListener(PiggyBankOpTask request) {
        this.request = request;
    }

    @Override
    public void onSuccess(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                LogUtil.log(request.api.tag, StringFog.decrypt("") + response);
                JSONObject responseObj = new JSONObject(response);
                // optInt gives 0 when the field is absent or not numeric, so a reply like "{}"
                // takes the success branch.
                int code = responseObj.optInt(StringFog.decrypt(""));
                if (code == 0) {
                    request.callback.onSuccess(true);
                } else {
                    String message = responseObj.optString(StringFog.decrypt(""));
                    // The server's own code is forwarded unchanged, so it can overlap with the
                    // local 59xx codes only if the server uses them.
                    request.callback.onFailed(code, message);
                }
            } else {
                request.callback.onFailed(5910,
                        StringFog.decrypt(""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            request.callback.onFailed(5911,
                    StringFog.decrypt(""));
        }
    }

    @Override
    public void onFail(int errorCode) {
        // The transport error code travels as the message text, e.g. errorCode 7 becomes
        // onFailed(5900, "7").
        request.callback.onFailed(5900, String.valueOf(errorCode));
    }
}
