/*
 * Wraps one shared DataFlyer event client. It builds the client with an event callback, configures
 * it once through init, and forwards identifier reads and events to it. CommonHelper calls init
 * lazily while building base parameters, and init reads the event URL back from CommonHelper, so
 * the two classes depend on each other. The init flag keeps the client from being configured
 * twice.
 */
package com.prirato.base.dataflyer;

import android.content.Context;
import android.text.TextUtils;

import com.prirato.base.PriraTo;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.callback.EventCallback;
import com.prirato.base.utils.ConfHelper;
import com.satori.sdk.io.event.openudid.OpenUDIDClient;
import com.tornerel.ads.dataflyer.sdkapi.DataFlyer;
import com.tornerel.ads.dataflyer.sdkapi.Product;

public class DataFlyerHelper {
    public DataFlyer mDataFlyer;
    public boolean init;
    public static DataFlyerHelper instance;

    /**
     * Registers an EventCallback that holds this helper as soon as the client exists.
     */
    public DataFlyerHelper() {
        mDataFlyer = new DataFlyer(Product.PriraTo_Sdk);
        mDataFlyer.setEventCallback(new EventCallback(this));
    }

    public static DataFlyerHelper getInstance() {
        if (instance == null) {
            synchronized (DataFlyerHelper.class) {
                if (instance == null) {
                    instance = new DataFlyerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Falls back to "" when mDataFlyer is null; getGAID and getUid do the same.
     */
    public String getAndroidId(Context context) {
        if (mDataFlyer != null) {
            return mDataFlyer.getPrivacyData().getAndroidID(context);
        }
        return "";
    }

    public String getGAID(Context context) {
        if (mDataFlyer != null) {
            return mDataFlyer.getPrivacyData().getGAID(context);
        }
        return "";
    }

    public String getUid() {
        if (mDataFlyer != null) {
            return mDataFlyer.getUid();
        }
        return "";
    }

    public boolean hasInit() {
        return init;
    }

    /**
     * The app id, keys, uid and URL are read on every call, even after initialization. The flag is
     * set before configuring, so a call that throws partway is not repeated. The client is started
     * before its app id, keys, version, uid and URL are set.
     */
    public void init(Context context) {
        String appId = PriraTo.getAppId();
        String v3EventKey = ConfHelper.getV3EventKey();
        String v3EventIv = ConfHelper.getV3EventIv();
        String uid = OpenUDIDClient.getOpenUDID(context);
        String roxEventUrl = CommonHelper.getROXEventUrl(context);
        if (!init) {
            init = true;
            mDataFlyer.setDebugMode(PriraTo.getTestMode());
            mDataFlyer.start(context);
            mDataFlyer.setAppId(appId);
            if (TextUtils.isEmpty(v3EventKey)) {
                mDataFlyer.setAesEncryptKey(ConfHelper.getV3EventKey());
            } else {
                mDataFlyer.setAesEncryptKey(v3EventKey);
            }
            if (TextUtils.isEmpty(v3EventIv)) {
                mDataFlyer.setAesEncryptIv(ConfHelper.getV3EventIv());
            } else {
                mDataFlyer.setAesEncryptIv(v3EventIv);
            }
            mDataFlyer.setSdkVersion(135);
            mDataFlyer.setUid(uid);
            mDataFlyer.setEventServerUrl(roxEventUrl);
            mDataFlyer.setEventInterval(20);
            // event count
            mDataFlyer.setEventThreshold(10);
        }
    }

    /**
     * sendEvent, start and setServerUrl delegate without the null check that the getters use, and
     * none of them checks the init flag.
     */
    public void sendEvent(String event) {
        mDataFlyer.sendEvent(event);
    }

    public void start(Context context) {
        mDataFlyer.start(context);
    }

    public void setServerUrl(String serverUrl) {
        mDataFlyer.setEventServerUrl(serverUrl);
    }
}
