/*
 * Singleton that starts piggy-bank requests without blocking. Each public method wraps its
 * arguments and callback in a Runnable task and queues it on ThreadManager, then returns. The task
 * builds and posts the request, and a listener later reports the result through the callback. The
 * result therefore always arrives after the method has returned. baseUrl is resolved once, in the
 * constructor, and the tasks read it from this instance.
 */
package com.prirato.toolbox.api;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.roxhttp.ThreadManager;
import com.prirato.toolbox.StringFog;
import com.prirato.toolbox.bean.PiggyBank;

import java.util.List;

public class PiggyBankApi {

    public final String tag = PiggyBankApi.class.getName();

    public String baseUrl;

    public static PiggyBankApi instance;

    public PiggyBankApi() {
        // Needs PriraTo.getContext() to be ready when the first getInstance call runs, because the
        // domain is resolved only here.
        baseUrl = CommonHelper.getCustomDomain(PriraTo.getContext(), StringFog.decrypt(""));
    }

    public static PiggyBankApi getInstance() {
        // Double-checked creation: the second null test inside the lock stops two threads that
        // both saw null from each building an instance.
        if(instance == null) {
            synchronized (PiggyBankApi.class) {
                if(instance == null) {
                    instance = new PiggyBankApi();
                }
            }
        }
        return instance;
    }

    public void operatePiggyBank(int id, final CommonCallback<Boolean> callback) {
        ThreadManager.getInstance().addTask(new PiggyBankOpTask(this, id, callback));
    }

    public void getPiggyBanks(final CommonCallback<List<PiggyBank>> callback) {
        ThreadManager.getInstance().addTask(new PiggyBankListTask(this, callback));
    }
}
