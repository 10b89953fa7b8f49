/*
 * Fetches a QttUserInfo for the current user by posting PriraTo's user id, and builds the result
 * from the reply's data object.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.bean.user.QttUserInfo;
import com.prirato.base.codec.StringDecoder;

import org.json.JSONObject;

import java.util.HashMap;

public class FetchQttUserInfoTask extends RoxTask<QttUserInfo> {

    public final UserManager userManager;

    public FetchQttUserInfoTask(UserManager userManager, CommonCallback<QttUserInfo> callback) {
        super(callback);
        this.userManager = userManager;
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringDecoder.decode(""), PriraTo.getUserId());
    }

    @Override
    protected QttUserInfo parse(JSONObject response) {
        // An absent data object gives null from optJSONObject, and fromJson decides the result; a
        // null result makes RoxTaskListener report failure 5910 instead of success.
        return QttUserInfo.fromJson(response.optJSONObject(StringDecoder.decode("")));
    }
}
