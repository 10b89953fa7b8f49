/*
 * Keeps the SDK's process-wide state in one lazily created instance and hands most network work to
 * tasks queued on ThreadManager. initServices starts the Satori event holder when its class lookup
 * succeeds, then ConfHelper and DataFlyerHelper. It ends in initializeAsync, which reports success
 * at once if any of five stored preference values is non-empty and then still queues an
 * InitializeTask. Getters for app id, token, secret and user id read a preference and keep the
 * result in a field. postWithRetry hashes each payload and counts its attempts in a synchronized
 * map, so one payload is sent at most three times before its entry is dropped. The context field
 * must be set before any method that reads preferences.
 */
package com.prirato.base.manager;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.prirato.base.CommonCallback;
import com.prirato.base.EventCallback;
import com.prirato.base.InitCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.codec.StringDecoder;
import com.prirato.base.config.ConfigCenter;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.dataflyer.DataFlyerHelper;
import com.prirato.base.internal.DeviceUtils;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequest;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.base.roxhttp.ThreadManager;
import com.prirato.base.util.PreferenceStore;
import com.prirato.base.text.TextHelper;
import com.prirato.base.utils.ConfHelper;
import com.satori.sdk.io.event.core.openapi.EventIoConfigFactory;
import com.satori.sdk.io.event.core.openapi.EventIoHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class RoxCore {
    public final String logTag = StringDecoder.decode("");
    public static RoxCore instance;
    public Context context;

    public boolean initialized;

    public String appKey;

    public String deviceKey;

    public String serverUrl;

    // cached attributes
    public String cachedAppId;
    public String cachedToken;
    public String cachedSecret;
    public String region;

    // initCallback after sdk init
    public InitCallback initCallback;
    public EventCallback eventCallback;

    public String sessionToken;
    public boolean debugMode;

    public String platformId;
    public String channel;
    public String extendInfo;
    public String userId;
    public String countryCode;

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists, and every
     * caller after that gets the same object.
     */
    public static RoxCore getInstance () {
        if(instance == null) {
            synchronized (RoxCore.class) {
                if(instance == null) {
                    instance = new RoxCore();
                }
            }
        }
        return instance;
    }

    public boolean isTestEnvironment() {
        String testEnvironment =  System.getProperty(StringDecoder.decode(""));
        // An absent property gives -1, so this returns false. Only a number above zero counts: "0"
        // gives false and "2" gives true. A value that is not a number makes parseInt throw
        // NumberFormatException.
        int environmentId = testEnvironment!= null ? Integer.parseInt(testEnvironment) : -1;
        return environmentId > 0;
    }


    public String getStoredValue() {
        return PreferenceStore.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * Takes a value from the system settings, or a fresh random UUID when that value is empty. It
     * joins that with the package name and hashes the result. When the setting is empty, each call
     * yields a different id.
     */
    public String generateDeviceId(Context context) {
        String androidId = Settings.System.getString(context.getContentResolver(), StringDecoder.decode(""));
        if (TextUtils.isEmpty(androidId)) {
            androidId = UUID.randomUUID().toString();
        }
        String packageName = context.getPackageName();
        String base = androidId + StringDecoder.decode("") + packageName;
        return HashHelper.hash(base);
    }

    public void saveValue(String value) {
        PreferenceStore.getInstance().putString(context, StringDecoder.decode(""), StringDecoder.decode(""), value);
    }

    public void fetchRemoteConfig(String packageName, CommonCallback<String> callback) {
        ThreadManager.getInstance().addTask(new FetchRemoteConfigTask(this, packageName, callback));
    }

    public void submitEvent(String type, Object value) {
        ThreadManager.getInstance().addTask(new SubmitEventTask(this, type, value));
    }

    public int retryCount = 0;

    public void initServices() {
        //Satori init
        try {
            // Class.forName throws when the class is absent rather than returning null. A missing
            // class therefore lands in the catch, and the ConfHelper and DataFlyerHelper setup
            // below still runs.
            Class satori = Class.forName(StringDecoder.decode(""));
            if(satori != null) {
                EventIoHolder.createHolder(EventIoConfigFactory.toBuilder((Application) context.getApplicationContext()).build()).fire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // init ConfHelper
        ConfHelper.initConfiguration(context);
        // init event tracker
        DataFlyerHelper.getInstance().init(context);

        // Runs last, so ConfHelper and the event tracker are set up before the early success
        // callback or the InitializeTask can run.
        initializeAsync(context);
    }

    public boolean isConfigValid() {
        // Compares two decoded constants, so the result does not depend on any state of this
        // object.
        return StringDecoder.decode("").equals(StringDecoder.decode(""));
    }

    public String getAppId() {
        // Only an empty cache triggers a read, so an empty stored value is fetched again on every
        // call until a non-empty one appears.
        if (TextUtils.isEmpty(cachedAppId)) {
            cachedAppId = PreferenceStore.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""));
        }
        return cachedAppId;
    }

    public String getCachedToken() {
        if (TextUtils.isEmpty(cachedToken)) {
            cachedToken = PreferenceStore.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""));
        }
        return cachedToken;
    }

    public String getCachedSecret() {
        if(TextUtils.isEmpty(cachedSecret)) {
            cachedSecret = PreferenceStore.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""));
        }
        return cachedSecret;
    }

    public void queryEventValue(String key, CommonCallback<String> callback) {
        ThreadManager.getInstance().addTask(new QueryEventValueTask(this, key, callback));
    }

    /**
     * The key that signs fission requests: the app key that the app passed to init.
     */
    public String getFissionKey() {
        return appKey;
    }

    /**
     * The fission server: the server URL of the remote config, else the one the app passed to init.
     */
    public String getFissionHostUrl() {
        String url = ConfigCenter.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""));
        // A missing or empty remote value falls back to the serverUrl field.
        return TextUtils.isEmpty(url) ? serverUrl : url;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = PreferenceStore.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""));
        }
        return userId;
    }

    public String getCountryCode() {
        // A country set through setCountryCode wins. Otherwise the default locale's country is
        // used, which can itself be empty.
        return TextUtils.isEmpty(countryCode) ? Locale.getDefault().getCountry() : countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getVersionName() {
        return DeviceUtils.getAppVersionName(context);
    }

    public boolean isOversea() {
        // Only "CN" in any case counts as domestic. "cn" gives false, while "US" or an empty
        // country gives true.
        return !"CN".equalsIgnoreCase(getCountryCode());
    }

    /**
     * Whether the device is an emulator, from the build's fingerprint, model and hardware.
     */
    public boolean runningOnVm() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    public String getSdkName() {
        return StringDecoder.decode("");
    }

    public final void initializeAsync(final Context context) {
        // Any one of the five stored values being non-empty is enough to mark the SDK initialized.
        if (!TextUtils.isEmpty(PreferenceStore.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""))) ||
                !TextUtils.isEmpty(PreferenceStore.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""))) ||
                !TextUtils.isEmpty(PreferenceStore.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""))) ||
                !TextUtils.isEmpty(PreferenceStore.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode(""))) ||
                !TextUtils.isEmpty(PreferenceStore.getInstance().getString(context, StringDecoder.decode(""), StringDecoder.decode("")))) {
            initialized = true;
            // Called on the caller's thread before the task below is queued, so initCallback must
            // already be set whenever one of the values above is present.
            initCallback.onSuccess();
        }

        ThreadManager.getInstance().addTask(new InitializeTask(this, context));
    }

    public HashMap<String, Integer> retryMap = new HashMap<>();
    /**
     * The synchronized wrapper guards each single call. retryMap should be reached only through
     * this wrapper.
     */
    public Map<String, Integer> synchronizedRetryMap = Collections.synchronizedMap(retryMap);

    public final void postWithRetry(final String payload) {
        // The endpoint is built from a constant plus the custom domain read through PriraTo's
        // context, not this object's context field.
        final String uri = TextHelper.concat("XQgTAUAObkcWGB4OBgwEEUAZLxhKCRoKHB1MGgoIMBoR",
                TextHelper.newBuilder(CommonHelper.getCustomDomain(PriraTo.getContext(), StringDecoder.decode(""))));
        // Ignore empty endpoint
        if (TextUtils.isEmpty(uri)) {
            // Leaving here happens before the map is touched, so no attempt is counted for this
            // payload.
            return;
        }
        final String messageMD5 = HashHelper.hash(payload);
        try {
            if (synchronizedRetryMap.containsKey(messageMD5)) {
                // Counts run 0, 1, 2. The first call stores 0 and sends, the second stores 1 and
                // sends, the third stores 2 and sends. The fourth removes the entry and returns,
                // so a fifth call would start again at 0.
                int count = synchronizedRetryMap.get(messageMD5);
                if (count < 2) {
                    synchronizedRetryMap.put(messageMD5, count + 1);
                } else {
                    // retried more than 2 times, remove from list
                    synchronizedRetryMap.remove(messageMD5);
                    return;
                }
            } else {
                // first attempt for this payload
                synchronizedRetryMap.put(messageMD5, 0);
            }
            HashMap<String, String> header = HttpUtils.generatePriraToPostHeader();
            // add listener
            ReportRequestListener jsonRequestListener = new ReportRequestListener(this, payload, messageMD5);

            // add request
            JsonRequestHelper.sendRequest(uri, JsonRequest.RequestHelper.Method.POST, header, payload, jsonRequestListener);
        } catch (Exception | Error e) {
            // Errors as well as exceptions are caught and only printed, so the caller never sees a
            // failure.
            e.printStackTrace();
        }
    }

}
