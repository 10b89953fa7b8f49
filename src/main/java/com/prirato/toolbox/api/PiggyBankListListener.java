/*
 * Turns the reply to a PiggyBankListTask into a result for its callback. onSuccess parses the JSON
 * text, checks the status code and builds PiggyBank objects from the list. Every failure path,
 * onFail included, calls request.callback.onFailed with an error code.
 */
package com.prirato.toolbox.api;

import android.text.TextUtils;

import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.toolbox.StringFog;
import com.prirato.toolbox.bean.PiggyBank;
import com.prirato.base.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PiggyBankListListener implements JsonRequestHelper.OnRequestListener {

    public final PiggyBankListTask request;

    public PiggyBankListListener(PiggyBankListTask request) {
        this.request = request;
    }

    @Override
    public void onSuccess(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                LogUtil.log(request.api.tag, StringFog.decrypt("") + response);
                JSONObject responseJson = new JSONObject(response);
                int code = responseJson.optInt(StringFog.decrypt(""));
                // A status of 0 counts as success; optInt also yields 0 when the code is missing
                // or not a number, so such a reply is read as success.
                if (code == 0) {
                    JSONArray jsonList = responseJson.optJSONArray(StringFog.decrypt(""));
                    // A missing or empty array is reported as failure 5910, the same code as an
                    // empty reply, not as an empty success list.
                    if (jsonList != null && jsonList.length() > 0) {
                        int size = jsonList.length();
                        List<PiggyBank> piggyBanks = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            piggyBanks.add(PiggyBank.fromJson(jsonList.get(i).toString()));
                        }
                        request.callback.onSuccess(piggyBanks);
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
            e.printStackTrace();
            // Any exception in the try, malformed JSON included, ends as failure 5911 after the
            // stack trace is printed.
            request.callback.onFailed(5911,
                    StringFog.decrypt(""));
        }
    }

    @Override
    public void onFail(int errorCode) {
        // Transport failures report 5900, with the error code as the message text; e.g. an
        // errorCode of 3 becomes the message "3".
        request.callback.onFailed(5900, String.valueOf(errorCode));
    }
}
