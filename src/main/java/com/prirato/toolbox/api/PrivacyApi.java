/*
 * Singleton that queues the three privacy requests: fetch one item, update one item, and fetch a
 * list. Each method wraps its arguments in a task, adds it to ThreadManager and returns at once.
 * The matching listener reports through the callback later. baseUrl is resolved once, in the
 * constructor, and read by every task from this shared instance.
 */
package com.prirato.toolbox.api;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.roxhttp.ThreadManager;
import com.prirato.toolbox.StringFog;
import com.prirato.toolbox.bean.PrivacyInfo;

import java.util.List;

public class PrivacyApi {

    public final String tag = PrivacyApi.class.getName();

    public String baseUrl;

    /**
     * volatile so a thread that skips the lock still sees a fully built instance.
     */
    public static volatile PrivacyApi instance;

    public PrivacyApi() {
        // Resolved with the application context, so PriraTo.getContext() must be usable before the
        // first getInstance call.
        baseUrl = CommonHelper.getCustomDomain(PriraTo.getContext(), StringFog.decrypt(""));
    }

    public static PrivacyApi getInstance() {
        if(instance == null) {
            // locks on PiggyBankApi.class, shared with that singleton
            synchronized (PiggyBankApi.class) {
                if(instance == null) {
                    instance = new PrivacyApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取用户隐私信息
     * @param key 隐私字段
     * @param callback 回调
     */
    public void getPrivacyInfo(String key, final CommonCallback<PrivacyInfo> callback) {
        // Returns immediately; the PrivacyInfo, or a failure code, arrives later through callback.
        ThreadManager.getInstance().addTask(new PrivacyInfoTask(this, key, callback));
    }

    /**
     * 更新用户隐私信息
     * @param key 隐私属性
     * @param value 属性值
     * @param callback 结果回调
     */
    public void updatePrivacyInfo(String key, String value, final CommonCallback<Boolean> callback) {
        ThreadManager.getInstance().addTask(new PrivacyUpdateTask(this, key, value, callback));
    }

    /**
     * 批量获取用户隐私信息
     * @param keys 隐私字段列表
     * @param callback 结果回调
     */
    public void getPrivacyInfoList(List<String> keys, final CommonCallback<List<PrivacyInfo>> callback) {
        // A null or empty keys list is accepted; the task then leaves the key list out of the
        // request body.
        ThreadManager.getInstance().addTask(new PrivacyListTask(this, keys, callback));
    }
}
