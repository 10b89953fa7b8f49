/*
 * Parses the reply to a batch privacy fetch. When the code is 0, every element of the data array
 * is converted with PrivacyInfo.fromJson, and the full list goes to onSuccess. The list is all or
 * nothing: the first element that fails to convert ends the call with 5910, and the items parsed
 * so far are discarded. A missing or empty array also gives 5910, so onSuccess never receives an
 * empty list. Nonzero codes pass through, parse errors give 5911 and transport failures 5900.
 */
package com.prirato.toolbox.api;

import android.text.TextUtils;

import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.toolbox.StringFog;
import com.prirato.toolbox.bean.PrivacyInfo;
import com.prirato.base.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacyListListener implements JsonRequestHelper.OnRequestListener {

    public final PrivacyListTask request;

    public PrivacyListListener(PrivacyListTask request) {
        this.request = request;
    }

    @Override
    public void onSuccess(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                LogUtil.log(request.api.tag, StringFog.decrypt("") + response);
                JSONObject responseJson = new JSONObject(response);
                // optInt gives 0 when the field is absent, which also selects the success branch.
                int code = responseJson.optInt(StringFog.decrypt(""));
                if (code == 0) {
                    // optJSONArray is null for a missing or non-array field; with the length test
                    // below, that case and an empty array both fail.
                    JSONArray jsonList = responseJson.optJSONArray(StringFog.decrypt(""));
                    if (jsonList != null && jsonList.length() > 0) {
                        int size = jsonList.length();
                        List<PrivacyInfo> privacyInfoList = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            // Each element is turned back into text for fromJson; get(i) cannot go
                            // out of range because i stays below length().
                            PrivacyInfo privacyInfo = PrivacyInfo.fromJson(jsonList.get(i).toString());
                            // Example: with three elements where the second gives null,
                            // onFailed(5910) runs once, the third is never read and onSuccess is
                            // skipped.
                            if (privacyInfo == null) {
                                request.callback.onFailed(5910,
                                        StringFog.decrypt(""));
                                return;
                            }
                            privacyInfoList.add(privacyInfo);
                        }
                        // Reached only when all size elements converted, so the list holds exactly
                        // size items in array order.
                        request.callback.onSuccess(privacyInfoList);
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
            // Covers errors from new JSONObject, get(i) and fromJson; they give 5911, and no
            // partial list is sent.
            e.printStackTrace();
            request.callback.onFailed(5911,
                    StringFog.decrypt(""));
        }
    }

    @Override
    public void onFail(int errorCode) {
        request.callback.onFailed(5900, String.valueOf(errorCode));
    }
}
