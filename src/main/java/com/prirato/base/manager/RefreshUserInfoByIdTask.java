/*
 * Requests user info for an id the caller gives. As a UserInfoTask, success stores the returned id
 * in UserManager before the callback runs.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.codec.StringDecoder;

import java.util.HashMap;

public class RefreshUserInfoByIdTask extends UserInfoTask {

    public final String userId;

    public RefreshUserInfoByIdTask(UserManager userManager, String userId, CommonCallback<ROXUserInfo> callback) {
        super(userManager, callback);
        this.userId = userId;
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringDecoder.decode(""), userId);
    }
}
