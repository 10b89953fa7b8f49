/*
 * Looks a user up by a device id and its signature, posting both as given. UserInfoTask parses the
 * returned user and adopts its id as the SDK's user id.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.codec.StringDecoder;

import java.util.HashMap;

public class QueryUserInfoByPairTask extends UserInfoTask {

    public final String oaID;
    public final String oaIDSignature;

    public QueryUserInfoByPairTask(UserManager userManager, String oaID, String oaIDSignature, CommonCallback<ROXUserInfo> callback) {
        super(userManager, callback);
        this.oaID = oaID;
        this.oaIDSignature = oaIDSignature;
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        // Neither value is checked here, and the putOpt copy in RoxTask drops a null one.
        params.put(StringDecoder.decode(""), oaID);
        params.put(StringDecoder.decode(""), oaIDSignature);
    }
}
