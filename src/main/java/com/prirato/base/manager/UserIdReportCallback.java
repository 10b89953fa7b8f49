package com.prirato.base.manager;

import com.prirato.base.codec.StringDecoder;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.base.util.LogUtil;
import com.prirato.base.util.PreferenceStore;

/**
 * The answer to the one-time user-id report: once the server has it, it is not sent again.
 */
public class UserIdReportCallback implements JsonRequestHelper.OnRequestListener {

    public final RoxCore core;

    public UserIdReportCallback(RoxCore core) {
        this.core = core;
    }

    @Override
    public void onSuccess(String response) {
        PreferenceStore.getInstance().putBoolean(core.context, StringDecoder.decode(""), StringDecoder.decode(""), true);
    }

    @Override
    public void onFail(int errorCode) {
        LogUtil.log(core.logTag, StringDecoder.decode("") + errorCode);
    }
}
