/*
 * Static entry points that hand work to the SDK's managers.
 */
package com.prirato.base;

import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.manager.BindWalletTask;
import com.prirato.base.manager.UserManager;
import com.prirato.base.roxhttp.ThreadManager;

/**
 * The app's calls on the current user.
 */
public class ROXUser {

    /**
     * Only queues a BindWalletTask on the ThreadManager; the bind itself runs as that task.
     */
    public static void bindWallet(String type, String uuid, CommonCallback<Boolean> callback) {
        ThreadManager.getInstance().addTask(new BindWalletTask(type, uuid, callback));
    }

    /**
     * Asks for the user whose id PriraTo holds at call time.
     */
    public static void getUserInfo(CommonCallback<ROXUserInfo> callback) {
        UserManager.getInstance().queryUserInfo(PriraTo.getUserId(), callback);
    }
}
