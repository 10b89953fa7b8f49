/*
 * Base for requests answered with a user: parse builds a ROXUserInfo from the reply's data object,
 * and onResult stores its id in UserManager before the callback runs.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.codec.StringDecoder;

import org.json.JSONObject;

/**
 * A user-service request that answers with the user: its id becomes the SDK's user id.
 */
public abstract class UserInfoTask extends RoxTask<ROXUserInfo> {

    public final UserManager userManager;

    protected UserInfoTask(UserManager userManager, CommonCallback<ROXUserInfo> callback) {
        super(callback);
        this.userManager = userManager;
    }

    @Override
    protected ROXUserInfo parse(JSONObject response) {
        return ROXUserInfo.fromJson(response.optJSONObject(StringDecoder.decode("")));
    }

    @Override
    protected void onResult(ROXUserInfo result) {
        // result is never null here, because RoxTaskListener fails on a null parse before it calls
        // onResult.
        userManager.setUserId(result.getUserId());
    }
}
