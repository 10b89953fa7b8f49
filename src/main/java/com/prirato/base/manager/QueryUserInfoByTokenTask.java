/*
 * Fetches a user by app id, user id and token, the three values LoginWithTokenTask also posts.
 * Through UserInfoTask, the returned user's id becomes the SDK's user id.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.codec.StringDecoder;

import java.util.HashMap;

public class QueryUserInfoByTokenTask extends UserInfoTask {

    public final String appId;
    public final String userId;
    public final String token;

    public QueryUserInfoByTokenTask(UserManager userManager, String appId, String userId, String token, CommonCallback<ROXUserInfo> callback) {
        super(userManager, callback);
        this.appId = appId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        // The order of these puts has no effect, since they go through a HashMap into a
        // JSONObject.
        params.put(StringDecoder.decode(""), appId);
        params.put(StringDecoder.decode(""), userId);
        params.put(StringDecoder.decode(""), token);
    }
}
