/*
 * Gives one shared entry point for user identity. Most public methods wrap their arguments in a
 * task and queue it on ThreadManager, so they return at once and results arrive only through the
 * callback. setUserId keeps the id in this object and also passes it to PriraTo. autoLogin reads
 * three cached values stored under one preference name. When all three are present it queries user
 * info by token; otherwise it binds a user with an empty oaid.
 */
package com.prirato.base.manager;

import android.text.TextUtils;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.codec.StringDecoder;
import com.prirato.base.bean.user.QttUserInfo;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.roxhttp.ThreadManager;
import com.prirato.base.util.LogUtil;
import com.prirato.base.util.PreferenceStore;

public class UserManager {
    public static UserManager instance;

    public final String logTag = StringDecoder.decode("");

    public String userId;

    /**
     * Double-checked lazy creation, so every caller shares one instance.
     */
    public static UserManager getInstance(){
        if(instance == null){
            synchronized (UserManager.class){
                if(instance == null){
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void fetchUserId(CommonCallback<String> commonCallback){
        ThreadManager.getInstance().addTask(new FetchUserIdTask(this, commonCallback));
    }

    public void setUserId(String userId) {
        this.userId = userId;
        // Passes the id on so that PriraTo holds the same value as this object.
        PriraTo.setUserId(this.userId);
    }

    public void verifyUser(String oaidMd5, CommonCallback<Boolean> callback) {
        ThreadManager.getInstance().addTask(new VerifyUserTask(this, oaidMd5, callback));
    }

    public void checkUserPair(String oaid, String oaidMd5, CommonCallback<Boolean> commonCallback){
        ThreadManager.getInstance().addTask(new CheckUserPairTask(this, oaid, oaidMd5, commonCallback));
    }

    public void loginWithToken(String userId, String token, String appId, CommonCallback<ROXUserInfo> callback) {
        ThreadManager.getInstance().addTask(new LoginWithTokenTask(this, userId, token, appId, callback));
    }

    public void checkLoginStatus(CommonCallback<Boolean> callback) {
        ThreadManager.getInstance().addTask(new CheckLoginStatusTask(this, callback));
    }

    public void queryUserInfo(String userId, CommonCallback<ROXUserInfo> callback) {
        ThreadManager.getInstance().addTask(new QueryUserInfoTask(this, userId, callback));
    }

    public void queryUserInfoByPair(String oaID, String oaIDSignature, CommonCallback<ROXUserInfo> callback){
        ThreadManager.getInstance().addTask(new QueryUserInfoByPairTask(this, oaID, oaIDSignature, callback));
    }

    public void queryUserInfoByToken(String appId, String userId, String token, CommonCallback<ROXUserInfo> callback){
        ThreadManager.getInstance().addTask(new QueryUserInfoByTokenTask(this, appId, userId, token, callback));
    }

    public void fetchQttUserInfo(CommonCallback<QttUserInfo> callback){
        ThreadManager.getInstance().addTask(new FetchQttUserInfoTask(this, callback));
    }

    /**
     * 绑定用户到ROX
     * @param oaid oaid
     * @param callback callback
     */
    public void bindUserInfo(String oaid, CommonCallback<ROXUserInfo> callback){
        ThreadManager.getInstance().addTask(new BindUserInfoTask(this, oaid, callback));
    }

    /**
     * 绑定用户到ROX
     * @param oaID oaID
     * @param oaIDMd5 oaIDMd5
     * @param callback callback
     */
    public void bindUserInfoByPair(String oaID, String oaIDMd5, CommonCallback<ROXUserInfo> callback){
        ThreadManager.getInstance().addTask(new BindUserInfoByPairTask(this, oaID, oaIDMd5, callback));
    }

    public void bindUserInfoByToken(String userId, String appId, String token, CommonCallback<ROXUserInfo> callback){
        // The parameters arrive as userId, appId, token but are handed to the task as appId,
        // userId, token.
        ThreadManager.getInstance().addTask(new BindUserInfoByTokenTask(this, appId, userId, token, callback));
    }

    public void refreshUserInfo(CommonCallback<ROXUserInfo> callback) {
        ThreadManager.getInstance().addTask(new RefreshUserInfoTask(this, callback));
    }

    public void refreshUserInfoById(String userId, CommonCallback<ROXUserInfo> callback) {
        ThreadManager.getInstance().addTask(new RefreshUserInfoByIdTask(this, userId, callback));
    }

    /**
     * 通过缓存KV数据自动登录
     * @param commonCallback 回调方法
     */
    public void autoLogin(CommonCallback<ROXUserInfo> commonCallback) {
        // All three reads below use this same preference name, with a different key for each.
        final String AUTH_KEY_SP_KEY_NAME = StringDecoder.decode("");
        try {
            // region 从缓存中获取
            String oaIDSignature = PreferenceStore.getInstance().getString(PriraTo.getContext(), AUTH_KEY_SP_KEY_NAME, StringDecoder.decode(""));
            String oaID = PreferenceStore.getInstance().getString(PriraTo.getContext(), AUTH_KEY_SP_KEY_NAME, StringDecoder.decode(""));
            String userID = PreferenceStore.getInstance().getString(PriraTo.getContext(), AUTH_KEY_SP_KEY_NAME, StringDecoder.decode(""));
            LogUtil.log(logTag, StringDecoder.decode("") + oaIDSignature);
            LogUtil.log(logTag, StringDecoder.decode("") + oaID);
            LogUtil.log(logTag, StringDecoder.decode("") + userID);
            // All three values must be non-empty. If even one is missing, the code falls through
            // to binding a new user.
            if (!TextUtils.isEmpty(oaIDSignature) && !TextUtils.isEmpty(oaID) && !TextUtils.isEmpty(userID)) {
                LogUtil.log(logTag, StringDecoder.decode(""));
                // Maps the cached values onto queryUserInfoByToken's parameters: oaID is passed as
                // appId, userID as userId and the signature as token.
                queryUserInfoByToken(oaID, userID, oaIDSignature, commonCallback);
                return;
            }
            // endregion

            // region 通过binduser绑定一个用户
            LogUtil.log(logTag, StringDecoder.decode(""));
            // An empty oaid is passed, and the callback receives whatever the bind task reports.
            bindUserInfo("", commonCallback);
            // endregion
        } catch (Exception | Error e) {
            e.printStackTrace();
            // Only something thrown while reading, logging or queuing here reaches this branch.
            // The callback then gets code 5901.
            commonCallback.onFailed(5901, StringDecoder.decode(""));
        }
    }
}
