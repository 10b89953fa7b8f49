/*
 * Acts as a static entry point onto the RoxCore singleton. Most getters and setters read or write
 * one of its fields, or forward to one of its methods. init checks its inputs in a fixed order,
 * copies the builder's settings into the core and starts its services. Every rejected input sets
 * initialized to false and reports failure through the callback. setUserId both stores the user id
 * and, when a stored flag is still false, reports it to a remote endpoint with signed parameters.
 */
package com.prirato.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.prirato.base.codec.StringDecoder;
import com.prirato.base.core.RestURL;
import com.prirato.base.http.FissionUtil;
import com.prirato.base.manager.RoxCore;
import com.prirato.base.manager.UserIdReportCallback;
import com.prirato.base.util.PreferenceStore;
import com.satori.sdk.io.event.openudid.OpenUDIDClient;

import java.util.HashMap;

public class PriraTo {
    public static String getAppId() {
        return RoxCore.getInstance().getAppId();
    }

    public static String getChannel() {
        return RoxCore.getInstance().channel;
    }

    public static Context getContext() {
        return RoxCore.getInstance().context;
    }

    public static String getDeviceId() {
        return RoxCore.getInstance().deviceKey;
    }

    public static EventCallback getEventCallback() {
        return RoxCore.getInstance().eventCallback;
    }

    public static String getPlatformId() {
        return RoxCore.getInstance().platformId;
    }

    public static boolean getTestMode() {
        return RoxCore.getInstance().debugMode;
    }

    public static String getWDExtendInfo() {
        return RoxCore.getInstance().extendInfo;
    }

    public static boolean hasInitiated() {
        return RoxCore.getInstance().initialized;
    }

    /**
     * The callback is stored on the core before any check, so it is in place for initServices. The
     * checks run in this order: builder, context, device id, then app id. Only the first failing
     * check is reported.
     */
    public static void init(Context context, CommonBuilder builder, InitCallback initCallback) {
        RoxCore core = RoxCore.getInstance();
        core.initCallback = initCallback;
        String failMessage;
        if (builder == null) {
            Log.e(core.logTag, StringDecoder.decode(""));
            core.initialized = false;
            failMessage = "JgEGSA0NNgQBCR5PGxpDBhoUMw==";
        } else if (context == null) {
            Log.e(core.logTag, StringDecoder.decode(""));
            core.initialized = false;
            failMessage = "JgEGSAwXMRwAFBhPGxpDBhoUMw==";
        } else {
            // The application context is kept, so the singleton holds a context that lives as long
            // as the process.
            core.context = context.getApplicationContext();
            core.cachedAppId = builder.getAppId();
            core.deviceKey = builder.getDeviceId();
            core.appKey = builder.getAppKey();
            core.serverUrl = builder.getUrl();
            core.platformId = builder.getPlatformId();
            core.channel = builder.getChannel();
            core.extendInfo = builder.getExtendInfo();
            // An empty device id fails before the app id is looked at. In that case the builder's
            // values have already been copied into the core.
            if (TextUtils.isEmpty(core.deviceKey)) {
                Log.e(core.logTag, StringDecoder.decode(""));
                core.initialized = false;
                failMessage = "JgEGSAsdKQEGCSULUgAQSAENMwQ=";
            } else {
                if (!TextUtils.isEmpty(core.cachedAppId)) {
                    try {
                        // On success init returns here without calling onFailed. Any success
                        // reporting is not done in this method.
                        core.initServices();
                        return;
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        core.initialized = false;
                        core.initCallback.onFailed(-1, StringDecoder.decode(""));
                        return;
                    }
                }
                // This is reached only when the app id is empty.
                Log.e(core.logTag, StringDecoder.decode(""));
                core.initialized = false;
                failMessage = "JgEGSA4ILyEBTAUcUgcWBAM=";
            }
        }
        // The three rejection branches share this single onFailed call, each with its own encoded
        // message and code -1.
        initCallback.onFailed(-1, StringDecoder.decode(failMessage));
    }

    public static void registerEventCallback(EventCallback eventCallback) {
        RoxCore.getInstance().eventCallback = eventCallback;
    }

    public static void setTestMode(boolean isTestMode) {
        RoxCore.getInstance().debugMode = isTestMode;
    }

    public static void setUserId(String userId) {
        RoxCore core = RoxCore.getInstance();
        core.userId = userId;
        // The user id is saved to preferences before the report check, so it is stored even when
        // no report is sent.
        PreferenceStore.getInstance().putString(core.context, StringDecoder.decode(""),
                StringDecoder.decode(""), userId);
        // The report is sent only while this stored boolean reads false. It also needs a non-empty
        // report URL, a non-empty fission key and a non-empty user id as read back from RoxCore.
        if (!PreferenceStore.getInstance()
                .getBoolean(getContext(), StringDecoder.decode(""),
                StringDecoder.decode(""))) {
            Context context = getContext();
            String reportUrl = RestURL.REPORT_URL();
            String fissionKey = RoxCore.getInstance().getFissionKey();
            if (!TextUtils.isEmpty(reportUrl) && !TextUtils.isEmpty(fissionKey)) {
                HashMap<String, String> params = new HashMap<>();
                if (!TextUtils.isEmpty(RoxCore.getInstance().getUserId())) {
                    params.put(StringDecoder.decode(""), RoxCore.getInstance().getUserId());
                    params.put(StringDecoder.decode(""), OpenUDIDClient.getOpenUDID(getContext()));
                    // The parameters are signed before sending. The response goes to a
                    // UserIdReportCallback bound to the core.
                    FissionUtil.requestFission(reportUrl, null, FissionUtil.buildParametersWithSigned(context, params), new UserIdReportCallback(core));
                }
            }
        }
    }

    /**
     * gen a default device id by targeted context
     *
     * @param context android context
     * @return device id
     */
    public static String genDefaultDeviceId(Context context) {
        return RoxCore.getInstance().generateDeviceId(context);
    }

    public static String getCountryCode() {
        return RoxCore.getInstance().getCountryCode();
    }

    public static String getFissionHostUrl() {
        return RoxCore.getInstance().getFissionHostUrl();
    }

    public static String getFissionKey() {
        return RoxCore.getInstance().getFissionKey();
    }

    /**
     * get the user id
     *
     * @return user id
     */
    public static String getUserId() {
        return RoxCore.getInstance().getUserId();
    }

    /**
     * get the version name
     *
     * @return version name
     */
    public static String getVersionName() {
        return RoxCore.getInstance().getVersionName();
    }

    /**
     * get is oversea value
     *
     * @return isOversea
     */
    public static boolean isOversea() {
        return RoxCore.getInstance().isOversea();
    }

    public static void queryEventValue(String key, CommonCallback<String> callback) {
        RoxCore.getInstance().queryEventValue(key, callback);
    }

    public static void reportAppEvent(String eventName) {
        // Forwards with a null value, the same as calling the two-argument form with null.
        RoxCore.getInstance().submitEvent(eventName, null);
    }

    public static void reportAppEvent(String eventName, Object eventValue) {
        RoxCore.getInstance().submitEvent(eventName, eventValue);
    }

    public static boolean runningOnVm() {
        return RoxCore.getInstance().runningOnVm();
    }

    public static void setCountryCode(String countryCode) {
        RoxCore.getInstance().setCountryCode(countryCode);
    }
}
