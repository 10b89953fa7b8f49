/*
 * Asks again for the current user by posting PriraTo's user id; UserInfoTask then stores the
 * returned id.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.codec.StringDecoder;

import java.util.HashMap;

/**
 * Asks the server again for the current user.
 */
public class RefreshUserInfoTask extends UserInfoTask {

    public RefreshUserInfoTask(UserManager userManager, CommonCallback<ROXUserInfo> callback) {
        super(userManager, callback);
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        // The id is read when run() executes on the worker thread, not when the task is built.
        params.put(StringDecoder.decode(""), PriraTo.getUserId());
    }
}
