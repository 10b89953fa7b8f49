/*
 * Parses the reply to a single privacy fetch and makes exactly one callback call per reply. When
 * the code is 0, the data object is turned into a PrivacyInfo and passed to onSuccess. A missing
 * object, or one that fromJson cannot convert, gives 5910, the same code as an empty body. Nonzero
 * server codes pass through with the reply's message. Parse errors give 5911 and transport
 * failures 5900.
 */
package com.prirato.toolbox.api;

import android.text.TextUtils;

import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.toolbox.StringFog;
import com.prirato.toolbox.bean.PrivacyInfo;
import com.prirato.base.util.LogUtil;

import org.json.JSONObject;

public class PrivacyInfoListener implements JsonRequestHelper.OnRequestListener {

    public final PrivacyInfoTask request;

    public PrivacyInfoListener(PrivacyInfoTask request) {
        this.request = request;
    }

    @Override
    public void onSuccess(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                LogUtil.log(request.api.tag, StringFog.decrypt("") + response);
                JSONObject responseJson = new JSONObject(response);
                // optInt yields 0 for an absent or non-numeric field, so such a reply goes down
                // the success path and then depends on the data object.
                int code = responseJson.optInt(StringFog.decrypt(""));
                if (code == 0) {
                    // optJSONObject gives null when the field is missing or holds a non-object,
                    // which leads to the 5910 branch below.
                    JSONObject jsonObject = responseJson.optJSONObject(StringFog.decrypt(""));
                    if(jsonObject != null) {
                        // The object is serialized back to text because fromJson takes a string.
                        PrivacyInfo privacyInfo = PrivacyInfo.fromJson(jsonObject.toString());
                        if (privacyInfo != null) {
                            request.callback.onSuccess(privacyInfo);
                        } else {
                            // Uses the same 5910 code as a missing object or an empty body, so a
                            // caller cannot tell these cases apart by code.
                            request.callback.onFailed(5910,
                                    StringFog.decrypt(""));
                        }
                    } else {
                        request.callback.onFailed(5910,
                                StringFog.decrypt(""));
                    }
                } else {
                    String message = responseJson.optString(StringFog.decrypt(""));
                    request.callback
                            .onFailed(code, message);
                }
            } else {
                request.callback.onFailed(5910,
                        StringFog.decrypt(""));
            }
        } catch (Exception e) {
            // Exceptions from new JSONObject or from fromJson land here and become 5911.
            e.printStackTrace();
            request.callback.onFailed(5911,
                    StringFog.decrypt(""));
        }
    }

    @Override
    public void onFail(int errorCode) {
        // The raw transport code becomes the message text, e.g. errorCode 3 gives onFailed(5900,
        // "3").
        request.callback.onFailed(5900, String.valueOf(errorCode));
    }
}
