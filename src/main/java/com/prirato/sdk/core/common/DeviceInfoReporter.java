/*
 * Gathers app, SDK, OS, device-identifier, screen, locale and install-source fields into one map
 * and posts them as a JSON body to the given URL, with the given listener. The constructor only
 * stores its inputs, and all the work, including the network post, happens in run(). The caller's
 * params are copied first but merged last, so they override any collected field with the same key.
 * Fields from optional classes looked up by reflection (attribution, vt, et) are added only when
 * those classes and methods can be found and called.
 */
package com.prirato.sdk.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.prirato.base.PriraTo;
import com.prirato.base.dataflyer.DataFlyerHelper;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.sdk.core.util.SceneUtils;
import com.satori.sdk.io.event.openudid.OpenUDIDClient;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public final class DeviceInfoReporter implements Runnable {

    public final Context context;
    public final String url;
    public final JsonRequestHelper.OnRequestListener listener;
    /**
     * Extra fields from the caller; may be null, in which case only the collected fields are sent.
     */
    public final JSONObject params;

    public DeviceInfoReporter(final JSONObject params, final Context context, final String url, final JsonRequestHelper.OnRequestListener listener) {
        this.params = params;
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The params are copied before collection and applied after it, so caller keys win; for
        // example, a params entry "language":"fr" replaces the Locale value.
        Map<String, Object> device_map = new HashMap<String, Object>();
        if (params != null) {
            Iterator<String> it = params.keys();
            while(it.hasNext()) {
                String key = it.next();
                device_map.put(key, params.opt(key));
            }
        }

        final Map<String, Object> map = new HashMap<String, Object>();

        // An Exception or Error anywhere in this block stops collection at that point but keeps
        // what was already put, so the post still goes out with partial data.
        try {
            map.put("app_id", PriraTo.getAppId());
            map.put("app_ver_name", SceneUtils.getAppVersionName(context));
            map.put("app_ver_code", SceneUtils.getAppVersionCode(context));
            map.put("package_name", context.getPackageName());

            map.put("sdk", "tomato sdk");
            map.put("sdk_ver", 224);

            map.put("os", "android");
            map.put("os_ver", Build.VERSION.RELEASE);

            map.put("partner_user_id", PriraTo.getUserId());
            map.put("country_code", PriraTo.getCountryCode());

            map.put("device_id", PriraTo.getDeviceId());
            map.put("open_udid", OpenUDIDClient.getOpenUDID(context));
            map.put("daid", DataFlyerHelper.getInstance().getGAID(context));
            map.put("android_id", DataFlyerHelper.getInstance().getAndroidId(context));

            map.put("make", Build.BRAND);
            map.put("model", Build.MODEL);

            map.put("connectiontype", SceneUtils.getConnectionType(context));

            // The "zh" default is kept only if reading the default Locale throws.
            String language = "zh";
            try {
                language = Locale.getDefault().getLanguage();
            } catch (Exception e) {
            }
            map.put("language", language);

            map.put("orientation", SceneUtils.getOrientation(context));
            map.put("w", SceneUtils.getScreenWidth(context));
            map.put("h", SceneUtils.getScreenHeight(context));

            // A value of -1 means the density could not be read.
            int ppi = -1;
            try {
                ppi = context.getResources().getDisplayMetrics().densityDpi;//查询屏幕的密度
            } catch (Exception e) {
            }
            map.put("ppi", ppi);

            // AppsFlyer is optional, so it is accessed through reflection
            try {
                // A missing class or method, or a failed call, lands in the catches below and
                // leaves media_source unset while collection goes on.
                Class<?> clazz = Class.forName("com.appsflyer.AppsFlyerLib");
                Method method_instance = clazz.getMethod("getInstance");
                Object af_instance = method_instance.invoke(clazz);
                Method method = af_instance.getClass().getMethod("getAppsFlyerUID", Context.class);
                String af_id = (String)method.invoke(af_instance, context);
                Logger.logDebug("TomatoUtil", "af id " + af_id);

                SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
                // The attribution record is stored as a JSON string; when it is empty,
                // media_source is left out entirely.
                String attributionId = prefs.getString("attributionId", "");
                if (!TextUtils.isEmpty(attributionId)) {
                    JSONObject jsonObject = new JSONObject(attributionId);
                    String af_status = jsonObject.optString("af_status").toLowerCase();
                    Logger.logDebug("TomatoUtil", "af status " + af_status);
                    // af_status is compared in lower case, so any casing of organic sends the
                    // fixed value Organic; otherwise the stored media_source is sent, or an empty
                    // string when that key is absent.
                    if (af_status.equals("Organic".toLowerCase())) {
                        map.put("media_source", "Organic");
                    } else {
                        map.put("media_source", jsonObject.optString("media_source"));
                    }
                }
            } catch (Exception e) {
                Log.e("TomatoUtil", "fetch appsflyer error");
            } catch (Error e) {
                Log.e("TomatoUtil", "fetch appsflyer error");
            }

            map.put("timezone", TimeZone.getDefault().getID());

            try {
                // The result is sent under vt; if the class is absent, or the call throws or
                // returns null, the key is left out and the remaining fields are still collected.
                Class<?> virtual_checker = Class.forName("we.studio.embed.tools.VirtualChecker");
                if (virtual_checker != null) {
                    Method method = virtual_checker.getMethod("checkIsRunningVirtual", Context.class);
                    if (method != null) {
                        Integer virtual_type = (Integer)method.invoke(virtual_checker, context);
                        map.put("vt", virtual_type.intValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            try {
                // Same pattern as the block above, with the result sent under et.
                Class<?> emulator_checker = Class.forName("we.studio.embed.tools.EmulatorChecker");
                if (emulator_checker != null) {
                    Method method = emulator_checker.getMethod("checkIsRunningInEmulator", Context.class);
                    if (method != null) {
                        Integer emulator_type = (Integer)method.invoke(emulator_checker, context);
                        map.put("et", emulator_type.intValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            map.put("installer", SceneUtils.getInstaller(context));

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        if (device_map.size() > 0) {
            Iterator<String> keys = device_map.keySet().iterator();
            while (keys.hasNext()){
                String key = keys.next();
                map.put(key, device_map.get(key));
            }
        }

        // The header-only request below runs only when collection failed before the first put and
        // no params were given.
        if (map.size() > 0) {
            try {
                JSONObject object = new JSONObject();
                Iterator<String> keys = map.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // putOpt skips entries whose value is null, so identifiers that came back null
                    // are simply absent from the body.
                    object.putOpt(key, map.get(key));
                }
                // If building the body throws, the error is logged and no request is sent.
                JsonRequestHelper.post(url, HttpUtils.generatePriraToPostHeader(), object.toString(), listener);
            } catch (Exception e) {
                Logger.logDebug("TomatoUtil", "Send ROX post request error");
                e.printStackTrace();
            }
        } else {
            JsonRequestHelper.post(url, HttpUtils.generatePriraToHeader(), listener);
        }
    }
}
