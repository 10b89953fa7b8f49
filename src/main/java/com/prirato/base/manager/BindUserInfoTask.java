/*
 * The simplest UserInfoTask: its request carries only the oaid given to the constructor, and
 * result handling is left to the base class.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.codec.StringDecoder;

import java.util.HashMap;

public class BindUserInfoTask extends UserInfoTask {

    public final String oaid;

    public BindUserInfoTask(UserManager userManager, String oaid, CommonCallback<ROXUserInfo> callback) {
        super(userManager, callback);
        this.oaid = oaid;
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        // A null oaid is put as is.
        params.put(StringDecoder.decode(""), oaid);
    }
}
