/*
 * Completes the user-info step of a scene load. On success it caches a non-empty country code in
 * the given SharedPreferences, and on either outcome it notifies sceneData of an update and then
 * calls the loader's finishLoad.
 */
package com.prirato.sdk.core.jsbridge;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prirato.base.CommonCallback;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.sdk.core.common.Logger;

public class UserCountryCodeCallback implements CommonCallback {
    public final SceneLoader loader;
    public final SharedPreferences sp;

    public UserCountryCodeCallback(SceneLoader loader, SharedPreferences sp) {
        this.loader = loader;
        this.sp = sp;
    }


    @Override
    public void onFailed(int errorCode, String msg) {
        Logger.logDebug("SceneLoadImpl", "h5 get userinfo failed : " + errorCode + " , " + msg);
        loader.sceneData.notifyUpdate();
        loader.finishLoad();
    }

    @Override
    public void onSuccess(Object result) {
        ROXUserInfo userInfo = (ROXUserInfo) result;
        if (!TextUtils.isEmpty(userInfo.getCountryCode())) {
            // An empty country code leaves any earlier cached value in place, and apply writes the
            // change in the background.
            sp.edit().putString("prirato_h5_country_code", userInfo.getCountryCode()).apply();
            Logger.logDebug("SceneLoadImpl", "h5 set local country code");
        }
        loader.sceneData.notifyUpdate();
        loader.finishLoad();
    }
}
