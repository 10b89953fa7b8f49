/*
 * Logs a user in by posting the user id, token and app id the caller gives. UserInfoTask then
 * parses the returned user and makes its id the SDK's user id.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.codec.StringDecoder;

import java.util.HashMap;

public class LoginWithTokenTask extends UserInfoTask {

    public final String userId;
    public final String token;
    public final String appId;

    public LoginWithTokenTask(UserManager userManager, String userId, String token, String appId, CommonCallback<ROXUserInfo> callback) {
        super(userManager, callback);
        this.userId = userId;
        this.token = token;
        this.appId = appId;
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        // The caller's userId is sent, not PriraTo.getUserId(), which this login may replace.
        params.put(StringDecoder.decode(""), userId);
        params.put(StringDecoder.decode(""), token);
        params.put(StringDecoder.decode(""), appId);
    }
}
