/*
 * A UserInfoTask that sends an id pair, oaID and oaIDMd5, and on a result stores both along with
 * the returned user id.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.codec.StringDecoder;
import com.prirato.base.util.PreferenceStore;

import java.util.HashMap;

public class BindUserInfoByPairTask extends UserInfoTask {

    public final String oaID;
    public final String oaIDMd5;

    public BindUserInfoByPairTask(UserManager userManager, String oaID, String oaIDMd5, CommonCallback<ROXUserInfo> callback) {
        super(userManager, callback);
        this.oaID = oaID;
        this.oaIDMd5 = oaIDMd5;
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        // Adds both values to the params map passed in by the base class.
        params.put(StringDecoder.decode(""), oaID);
        params.put(StringDecoder.decode(""), oaIDMd5);
    }

    /** Keeps the pair and the user for autoLogin. */
    @Override
    protected void onResult(ROXUserInfo result) {
        // The base result handling runs first; the three values are then written under the one
        // store name held in AUTH_KEY_SP_KEY_NAME.
        super.onResult(result);
        final String AUTH_KEY_SP_KEY_NAME = StringDecoder.decode("");
        PreferenceStore.getInstance().putString(PriraTo.getContext(), AUTH_KEY_SP_KEY_NAME, StringDecoder.decode(""), oaIDMd5);
        PreferenceStore.getInstance().putString(PriraTo.getContext(), AUTH_KEY_SP_KEY_NAME, StringDecoder.decode(""), oaID);
        // The user id comes from the server's result, not from the request.
        PreferenceStore.getInstance().putString(PriraTo.getContext(), AUTH_KEY_SP_KEY_NAME, StringDecoder.decode(""), result.getUserId());
    }
}
