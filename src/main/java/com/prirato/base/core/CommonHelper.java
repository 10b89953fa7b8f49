/*
 * Assembles the shared parameter map sent with requests, and resolves server addresses.
 * generateBaseParams gathers app, device, locale, identity and timing values from the platform,
 * DeviceUtils, DataFlyerHelper, OpenUDIDClient and RoxCore. On first use it also initializes
 * DataFlyerHelper, which in turn calls getROXEventUrl in this class. Each URL getter and
 * getCustomDomain prefers a value from ConfigCenter and only then falls back to a built-in
 * default. Every key and fallback string comes from StringDecoder.
 */
package com.prirato.base.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.prirato.base.PriraTo;
import com.prirato.base.codec.StringDecoder;
import com.prirato.base.manager.RoxCore;
import com.prirato.base.internal.DeviceUtils;
import com.prirato.base.dataflyer.DataFlyerHelper;
import com.prirato.base.config.ConfigCenter;
import com.prirato.base.config.AppInfo;
import com.satori.sdk.io.event.openudid.OpenUDIDClient;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class CommonHelper {

    /**
     * Returns a new map on every call. Any Exception or Error thrown while filling it ends the
     * outer try, so the caller gets whatever entries were put before the failure, possibly an
     * empty map, rather than an exception.
     */
    public static HashMap<String, Object> generateBaseParams(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put(StringDecoder.decode(""), PriraTo.getAppId());
            params.put(StringDecoder.decode(""), DeviceUtils.getAppVersionCode(context));
            params.put(StringDecoder.decode(""), DeviceUtils.getAppVersionName(context));
            params.put(StringDecoder.decode(""), context.getPackageName());
            params.put(StringDecoder.decode(""), StringDecoder.decode(""));
            // This fixed integer is also passed to DataFlyer.setSdkVersion in
            // DataFlyerHelper.init, so the two values must change together.
            params.put(StringDecoder.decode(""), 135);
            params.put(StringDecoder.decode(""), Build.BRAND);
            params.put(StringDecoder.decode(""), Build.MODEL);
            params.put(StringDecoder.decode(""), StringDecoder.decode(""));
            params.put(StringDecoder.decode(""), DeviceUtils.getNetworkType(context));
            params.put(StringDecoder.decode(""), Build.VERSION.RELEASE);
            params.put(StringDecoder.decode(""), DeviceUtils.getCarrierName(context));
            params.put(StringDecoder.decode(""), DeviceUtils.getIpAddress(context));
            // Stays -1 when the display metrics cannot be read, so a failure here does not drop
            // the entries that follow.
            int dpi = -1;
            try {
                dpi = context.getResources().getDisplayMetrics().densityDpi;
            } catch (Exception e) {
            }
            params.put(StringDecoder.decode(""), dpi);
            params.put(StringDecoder.decode(""), AppInfo.getAppSign(context));
            // GAID and Android ID below are read through DataFlyer, so the helper is initialized
            // here if nothing has done so yet. Its init reads the event URL back from this class.
            if (!DataFlyerHelper.getInstance().hasInit()) {
                DataFlyerHelper.getInstance().init(context);
            }
            params.put(StringDecoder.decode(""), DataFlyerHelper.getInstance().getGAID(context));
            params.put(StringDecoder.decode(""), DataFlyerHelper.getInstance().getAndroidId(context));
            // 0 = portrait, 1 = landscape, -1 = other
            int orientation = -1;
            int configOrientation = context.getResources().getConfiguration().orientation;
            if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                orientation = 0;
            } else if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = 1;
            }
            params.put(StringDecoder.decode(""), orientation);
            // Falls back to "zh" only when getLanguage throws; an empty language string is stored
            // as it is.
            String hl = "zh";
            try {
                hl = Locale.getDefault().getLanguage();
            } catch (Exception e) {
            }
            params.put(StringDecoder.decode(""), hl);
            params.put(StringDecoder.decode(""), Locale.getDefault().getCountry());
            params.put(StringDecoder.decode(""), OpenUDIDClient.getOpenUDID(context));
            params.put(StringDecoder.decode(""), RoxCore.getInstance().getCachedSecret());
            // Platform id, extend info and channel are added only when non-empty, so their keys
            // may be absent from the map. The secret and token are put even when they are null or
            // empty.
            if (!TextUtils.isEmpty(PriraTo.getPlatformId())) {
                params.put(StringDecoder.decode(""), PriraTo.getPlatformId());
            }
            params.put(StringDecoder.decode(""), RoxCore.getInstance().getCachedToken());
            if (!TextUtils.isEmpty(PriraTo.getWDExtendInfo())) {
                params.put(StringDecoder.decode(""), PriraTo.getWDExtendInfo());
            }
            if (!TextUtils.isEmpty(PriraTo.getChannel())) {
                params.put(StringDecoder.decode(""), PriraTo.getChannel());
            }
            // Wall-clock milliseconds at the time of building, so two calls yield different maps.
            params.put(StringDecoder.decode(""), System.currentTimeMillis());
            String timeZone = TimeZone.getDefault().getID();
            params.put(StringDecoder.decode(""), timeZone);
            params.put(StringDecoder.decode(""), DeviceUtils.getTimezoneOffset(context));

            // Optional integer values read from classes looked up at runtime
            try {
                // Each reflective lookup has its own catch, so a missing class, a missing method,
                // or a null or non-integer return (which fails the unboxing cast) skips only that
                // one entry. Passing the Class as the receiver works for a static method, because
                // invoke ignores the receiver in that case.
                Class tc2 = Class.forName(StringDecoder.decode(""));
                if (tc2 != null) {
                    Method method = tc2.getMethod(StringDecoder.decode(""), Context.class);
                    if (method != null) {
                        int val = (int) method.invoke(tc2, context);
                        params.put(StringDecoder.decode(""), val);
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            try {
                Class tc1 = Class.forName(StringDecoder.decode(""));
                if (tc1 != null) {
                    Method method = tc1.getMethod(StringDecoder.decode(""), Context.class);
                    if (method != null) {
                        int val = (int) method.invoke(tc1, context);
                        params.put(StringDecoder.decode(""), val);
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * A non-empty config value wins; otherwise test mode picks between two built-in addresses. The
     * three getters below follow the same pattern, each with its own keys.
     */
    public static String getROXConfigUrl(Context context) {
        String serverUrl = ConfigCenter.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""));
        if (!TextUtils.isEmpty(serverUrl)) {
            return serverUrl;
        }
        return PriraTo.getTestMode() ? StringDecoder.decode("") : StringDecoder.decode("");
    }

    public static String getROXEventUrl(Context context) {
        String serverUrl = ConfigCenter.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""));
        if (!TextUtils.isEmpty(serverUrl)) {
            return serverUrl;
        }
        return PriraTo.getTestMode() ? StringDecoder.decode("") : StringDecoder.decode("");
    }

    public static String getROXHostUrl(Context context) {
        String serverUrl = ConfigCenter.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""));
        if (!TextUtils.isEmpty(serverUrl)) {
            return serverUrl;
        }
        return PriraTo.getTestMode() ? StringDecoder.decode("") : StringDecoder.decode("");
    }

    public static String getROXStrategyUrl(Context context) {
        String serverUrl = ConfigCenter.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""));
        if (!TextUtils.isEmpty(serverUrl)) {
            return serverUrl;
        }
        return PriraTo.getTestMode() ? StringDecoder.decode("") : StringDecoder.decode("");
    }

    /**
     * Returns "" when the config entry is empty, when it is not valid JSON, or when it lacks key,
     * since optString yields "" for a missing name. A parse failure is only logged.
     */
    public static String getCustomDomain(Context context, String key) {
        String string = ConfigCenter.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""));
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject object = new JSONObject(string);
                String domain = object.optString(key);
                if (!TextUtils.isEmpty(domain)) {
                    return domain;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
