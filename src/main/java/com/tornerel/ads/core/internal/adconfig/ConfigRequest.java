/*
 * Fetches, caches and serves two kinds of ad configuration: one global config and one config per
 * ad unit id. requestGlobal and requestAdUnit run on a cached thread pool. Each returns a locally
 * stored copy while its age is under a valid period; otherwise it posts a gzipped, encrypted JSON
 * body built by addCommonInfo through requestJson and HttpRequester. Server data is stored still
 * encoded in files under the app's files dir and decoded with the app id on every read, while
 * request times and request counters live in a private SharedPreferences file. The in-memory
 * globalConfig supplies the base URL for both requests and the package list whose installed count
 * is sent as hraa, and addRewardVideoExtraInfo builds a separate encrypted device and line-item
 * payload.
 */
package com.tornerel.ads.core.internal.adconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.satori.sdk.io.event.openudid.OpenUDIDClient;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.segment.Segment;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.internal.adconfig.http.HttpRequester;
import com.tornerel.ads.core.internal.adconfig.http.HttpRequester.HttpCallback;
import com.tornerel.ads.core.internal.adconfig.model.AdUnit;
import com.tornerel.ads.core.internal.adconfig.model.Global;
import com.tornerel.ads.core.internal.adconfig.model.LineItemConfig;
import com.tornerel.ads.core.internal.adcore.SdkCore;
import com.tornerel.ads.core.internal.base.AdInstance;
import com.tornerel.ads.core.internal.report.EventReporter;
import com.tornerel.ads.core.internal.utils.AppInfoUtil;
import com.tornerel.ads.core.internal.utils.AppVersionUtil;
import com.tornerel.ads.core.internal.utils.CipherUtil;
import com.tornerel.ads.core.internal.utils.DeviceUtils;
import com.tornerel.ads.core.internal.utils.EncodeUtil;
import com.tornerel.ads.core.internal.utils.FileUtil;
import com.tornerel.ads.core.internal.utils.MacAddressUtil;
import com.tornerel.ads.core.internal.utils.Md5Util;
import com.tornerel.ads.core.internal.utils.NetworkUtil;
import com.tornerel.ads.core.internal.utils.SpUtil;
import com.tornerel.ads.dataflyer.sdkapi.IPrivacyData;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import we.studio.embed.ShuzilmHelper;
import we.studio.embed.metasec.MetaSecHelper;

/**
 * Singleton reached through getInstance; the private constructor already reads the stored global
 * file, so creating it has side effects.
 */
public class ConfigRequest {
    private static final String TAG = "ConfigRequest";

    /**
     * Result codes passed as errorCode to both callbacks: OK for a usable local or fresh server
     * config, NO_NETWORK when no request was sent, FAIL when the HTTP call, the response code or
     * decoding failed.
     */
    private static final int OK = 1;
    private static final int NO_NETWORK = 3;
    private static final int FAIL = 13;

    /**
     * Private SharedPreferences file holding the global request time plus the per-ad-unit request
     * times and request counters.
     */
    private final String sharedPrefsName = "shared_pref_adsdk_hidden_config";
    private final String globalFileName = "adsdk_hidden_global_v3.txt";
    private final String globalRequestTimeKey = "adglobal_request_time_v3";
    /**
     * Filled with the ad unit id by String.format; for id "123" the file is
     * adsdk_hidden_adunit_v3_123.txt and the time key is adunit_request_time_v3_123.
     */
    private final String adUnitFileNameFormat = "adsdk_hidden_adunit_v3_%s.txt";
    private final String adUnitRequestTimeKeyFormat = "adunit_request_time_v3_%s";
    /**
     * Counter key read by getRefreshInterval and incremented by addAdUnitRequestConfigCount after
     * each ad unit request that got any HTTP result.
     */
    private final String adUnitRequestCountKeyFormat = "adunit_has_request_config_%s";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object to another thread.
     */
    private static volatile ConfigRequest instance;
    /**
     * Set from fresh server data, from a still-valid local copy, or from an expired local copy
     * when there is no network; volatile because executor threads write it and getGlobal callers
     * read it.
     */
    private volatile Global globalConfig;
    /**
     * Ids reported during the current reportHrApps pass, waiting for saveReportedHrApps to append
     * them to the stored list; it is cleared after every save.
     */
    private List<String> newReportedHrApps = new ArrayList<>();
    /**
     * Cached pool: every requestGlobal or requestAdUnit call runs on a pooled thread, so callbacks
     * run off the calling thread.
     */
    private ExecutorService executor;
    /**
     * Installed packages among the global hr map keys; counted at construction from the stored
     * file, recounted after each successful global request, and sent as hraa.
     */
    private int hrAppCount = 0;

    /**
     * The count is done synchronously here, so the first getInstance call performs a file read, a
     * decode and package lookups, and TorneRelAds.getDefault() must already hold a context.
     */
    private ConfigRequest() {
        executor = Executors.newCachedThreadPool();
        loadHrAppCount();
    }
    /**
     * Must produce the same name that getAdUnitPath reads, since writes go through FileUtil with
     * the bare name and the files dir.
     */
    private String adUnitFileName(String adUnitId) {
        return String.format(adUnitFileNameFormat, adUnitId);
    }

    public static ConfigRequest getInstance() {
        if (instance == null) {
            synchronized (ConfigRequest.class) {
                if (instance == null) {
                    instance = new ConfigRequest();
                }
            }
        }
        return instance;
    }

    /**
     * Adds to hrAppCount instead of assigning it; that works only because the constructor is the
     * sole caller and the field starts at 0.
     */
    private void loadHrAppCount() {
        Context context = TorneRelAds.getDefault().getContext();
        Global global = getLocalGlobal(context);

        // Count the installed apps listed in the local config's hr map
        if (global != null) {
            // Keys are the package names passed to isAppInstalled; the values are the ids that
            // reportHrApps later reports.
            for (Map.Entry<String, String> entry : global.getHrMap().entrySet()) {
                if (AppVersionUtil.isAppInstalled(context, entry.getKey())) {
                    hrAppCount++;
                }
            }
        } else {
            LogUtil.d(TAG, "LocalGlobal is null");
        }
    }

    /**
     * Runs on the executor. A local global younger than its own valid period becomes globalConfig
     * and is returned with OK and flag "2"; an expired or missing one goes to doRequestGlobal,
     * which keeps the local copy as fallback.
     */
    public void requestGlobal(final Context context, GlobalCallback callback) {
        LogUtil.d(TAG, "requestGlobal");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Global localGlobal = getLocalGlobal(context);

                if (localGlobal != null) {
                    LogUtil.d(TAG, "Has Local Global");
                    // A missing time reads as 0, so the interval equals the whole epoch time and
                    // the copy counts as expired unless its valid period is even larger.
                    long lastTime = readLastRequestTime(context, globalRequestTimeKey);
                    long currentTime = System.currentTimeMillis();
                    logDebug("LastTime: " + lastTime + "ms, CurrentTime: " + currentTime + "ms");
                    long timeInterval = currentTime - lastTime;
                    logDebug("TimeInterval: " + timeInterval + "ms, ValidPeriod: " + localGlobal.getValidPeriod() + "ms");
                    // Local config is still within its valid period
                    if (timeInterval < localGlobal.getValidPeriod()) {
                        LogUtil.d(TAG, "Global Is Valid, Finish");
                        globalConfig = localGlobal;
                        if (callback != null) {
                            callback.onResult(localGlobal, ConfigRequest.OK, "Local config is valid", "2");
                        }
                    }
                    else {
                        LogUtil.d(TAG, "Global Is Expired, Need Request");
                        doRequestGlobal(context, localGlobal, callback);
                    }
                }
                else {
                    LogUtil.d(TAG, "Don't Has Local Global, Need Request");
                    doRequestGlobal(context, localGlobal, callback);
                }
            }
        });
    }

    /**
     * A request is sent only with a connected network. Without one, an expired local copy becomes
     * globalConfig and is returned with NO_NETWORK and flag "2"; with no copy the callback gets
     * null and an empty flag.
     */
    private void doRequestGlobal(final Context context, final Global localGlobal, GlobalCallback callback) {
        LogUtil.d(TAG, "doRequestGlobal");
        if (NetworkUtil.isConnected(context)) {
            LogUtil.d(TAG, "Network Is Connected");
            // getGlobal falls back from memory to the stored file to Global.createDefault(), so a
            // base URL exists even on a first run; the path suffix is appended with no separator
            // added.
            String urlBase = getGlobal(context).getConfigUrl();
            String url = urlBase.concat("v3/ska/skc");

            final JSONObject requestJson = new JSONObject();
            // addCommonInfo catches its own failures; this catch only guards the call, and the
            // request goes out with whatever fields were already put.
            try {
                addCommonInfo(context, requestJson);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            logDebug("RequestGlobal Url: " + url);
            logDebug("RequestGlobal Body: " + requestJson);

            // The body is not yet compressed or encrypted here; requestJson does both before
            // posting.
            requestGlobalImpl(context, localGlobal, url, requestJson, callback);
        } else {
            LogUtil.d(TAG, "Network Is Not Connected");
            if (localGlobal != null) {
                // Keeps the expired copy in memory so later getGlobal calls skip re-reading the
                // file.
                globalConfig = localGlobal;
            }
            if (callback != null) {
                callback.onResult(localGlobal, NO_NETWORK, localGlobal != null ? "Use expired local config" : "Local config is null",
                        localGlobal != null ? "2" : "");
            }
        }
    }

    /**
     * Posts with timeout 15. On a decoded success the new Global becomes globalConfig and is
     * handed to the callback before the encoded data and request time are stored; every failure
     * path leaves globalConfig, the file and the stored time unchanged and returns the local
     * fallback with FAIL.
     */
    private void requestGlobalImpl(final Context context, final Global localGlobal, final String url, JSONObject requestJson,
                                   final GlobalCallback callback) {
        LogUtil.d(TAG, "requestGlobalImpl");
        requestJson(context, url, requestJson, 15, new HttpCallback() {
            @Override
            public void onSuccess(String encodedData) {
                // data is the string that requestJson pulled from the data field of a code-200
                // response; "" means the server sent nothing usable.
                if (!TextUtils.isEmpty(encodedData)) {
                    String decodedData = decodeData(encodedData);
                    LogUtil.d(TAG, "Request Global Success");
                    logDebug("Global: " + decodedData);

                    if (!TextUtils.isEmpty(decodedData)) {
                        // No null check follows, so a Global.fromJson result is stored and
                        // returned as is.
                        Global global = Global.fromJson(decodedData);
                        globalConfig = global;

                        if (callback != null) {
                            callback.onResult(global, OK, "Server return success", "1");
                        }

                        // Saves the still-encoded server string, so getLocalGlobal must decode it
                        // again with the same app id key.
                        saveGlobalToLocal(context, encodedData);

                        // Saved only after a successful decode, so a failed request keeps the old
                        // time and the next requestGlobal call retries.
                        saveRequestTime(context, globalRequestTimeKey);

                        // Must come after globalConfig is set, because reportHrApps reads the map
                        // from that field.
                        reportHrApps(context);

                    }
                    else {
                        // Flag "2" when a local copy is handed back and "" when there is none,
                        // matching the no-network branch.
                        notifyFail(localGlobal, "Server return data but decode fail", localGlobal != null ? "2" : "");
                    }
                }
                else {
                    LogUtil.d(TAG, "Request Global Success, Is Empty");
                    notifyFail(localGlobal, "Server return empty data", localGlobal != null ? "2" : "");
                }
            }

            @Override
            public void onFail(int statusCode) {
                LogUtil.d(TAG, "requestGlobalImpl onFail: " + statusCode);
                // statusCode is either the HTTP failure code, the server's non-200 code, or -1 for
                // an empty or non-JSON response.
                notifyFail(localGlobal, "statusCode: " + statusCode, localGlobal != null ? "2" : "");
            }

            private void notifyFail(Global global, String msg, String specialFlg) {
                if (callback != null) {
                    callback.onResult(global, FAIL, msg, specialFlg);
                }
            }
        });
    }

    /**
     * Counts installed packages among the map keys and reports the mapped id of each one not yet
     * in the comma-separated list under reported_hr_apps; an empty map sets hrAppCount to 0 and
     * leaves the stored list alone.
     */
    private void reportHrApps(final Context context) {
        HashMap<String, String> hrMap = globalConfig.getHrMap();
        if (hrMap.size() == 0) {
            LogUtil.d(TAG, "hrMap is empty, needn't check.");
            hrAppCount = 0;
            return ;
        }

        int count = 0;
        // Ids reported in earlier runs, stored as one comma-separated string; empty means nothing
        // reported yet.
        String reportedHrApps = SpUtil.getDefault().getString("reported_hr_apps");
        LogUtil.d(TAG, "hasReportedHrAppIds : " + reportedHrApps);
        List<String> reportedHrAppsList = new ArrayList<>();
        if (!TextUtils.isEmpty(reportedHrApps)) {
            // Arrays.asList returns a fixed-size view, which is enough here because the list is
            // only searched with contains.
            reportedHrAppsList = Arrays.asList(reportedHrApps.split(","));
        }

        // Report each installed hr app that has not been reported before
        for (Map.Entry<String, String> entry : hrMap.entrySet()) {
            if (AppVersionUtil.isAppInstalled(context, entry.getKey())) {
                count++;
                // Example: stored "a,b" and installed packages mapped to "b" and "c" give count 2,
                // while only "c" is reported and queued.
                if (!reportedHrAppsList.contains(entry.getValue())) {
                    reportHrApp(entry.getValue());
                    newReportedHrApps.add(entry.getValue());
                }
            }
        }

        // Assigned rather than added, so the count reflects only this pass.
        hrAppCount = count;

        saveReportedHrApps();
    }

    /**
     * Appends queued ids to the stored list and clears the queue; with stored "a,b" and queue [c]
     * the builder holds "a,b,c," and the trailing comma is cut to save "a,b,c".
     */
    private void saveReportedHrApps() {
        if (newReportedHrApps.size() == 0) {
            LogUtil.d(TAG, "mNewReportedHRApp is empty, needn't save data.");
            return ;
        }

        String reportedHrApps = SpUtil.getDefault().getString("reported_hr_apps");
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(reportedHrApps)) {
            sb.append(reportedHrApps).append(",");
        }
        for (int i = 0; i < newReportedHrApps.size(); i++) {
            sb.append(newReportedHrApps.get(i)).append(",");
        }
        // A builder holding only "," (nothing stored and a single empty id queued) fails this test
        // and nothing is saved.
        if (sb.length() > 1) {
            String updateHrApps = sb.substring(0, sb.length() - 1);
            LogUtil.d(TAG, "Save reported hr appids : " + updateHrApps);
            SpUtil.getDefault().putString("reported_hr_apps", updateHrApps);
        } else {
            LogUtil.d(TAG, "hr appids is empty");
        }
        // Cleared on both branches so the same ids are not appended again on the next pass.
        newReportedHrApps.clear();
    }

    /**
     * Sends one event through EventReporter with the id under hrai and the fixed number 4000 under
     * neid; a JSON failure still reports whatever was put.
     */
    private void reportHrApp(String hrAppId) {
        LogUtil.d(TAG, "Start report hr app id : " + hrAppId);

        JSONObject eventObject = new JSONObject();
        try {
            eventObject.put("hrai", hrAppId);
            eventObject.put("neid", 4000);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        EventReporter.report(eventObject);
    }

    // Decodes server data with the app id as key; returns "" on failure
    private String decodeData(String encodedData) {
        // Starting from "" means any decrypt exception yields the empty string, which every caller
        // treats as decode failure.
        String decodedData = "";
        try {
            // The same app id key decodes fresh server data and the stored files, because the
            // files keep the encoded form.
            String key = TorneRelAds.getDefault().getAppId();
            decodedData = CipherUtil.decrypt(encodedData, key);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return decodedData;
    }

    /**
     * The local or default result is not assigned to globalConfig, so until a request sets that
     * field every call reads and decodes the file again.
     */
    public Global getGlobal(Context context) {
        if (globalConfig != null) {
            return globalConfig;
        }

        LogUtil.d(TAG, "getGlobal");
        Global global = getLocalGlobal(context);
        if (global == null) {
            LogUtil.d(TAG, "Don't Has Local Global, Get Default Global");
            global = Global.createDefault();
        } else {
            LogUtil.d(TAG, "Has Local Global");
        }
        logDebug("Local Or Default Global: " + global);
        return global;
    }

    /**
     * Returns null when the file is missing or empty or when decoding yields ""; how bad JSON is
     * handled is left to Global.fromJson.
     */
    private Global getLocalGlobal(Context context) {
        LogUtil.d(TAG, "getLocalGlobal");
        String globalPath = getGlobalPath(context);
        File globalFile = new File(globalPath);
        // Read from the same path that saveGlobalToLocal writes through the files dir and
        // globalFileName.
        String encodedData = FileUtil.readString(globalFile);

        if (!TextUtils.isEmpty(encodedData)) {
            String decodedData = decodeData(encodedData);
            if (!TextUtils.isEmpty(decodedData)) {
                Global global = Global.fromJson(decodedData);
                LogUtil.d(TAG, "Has Local Global");
                logDebug("Local Global: " + global);
                return global;
            }
        }
        LogUtil.d(TAG, "Don't Has Local Global");
        return null;
    }

    /**
     * Deletes any old file, then writes with append false; exceptions are only printed and the
     * caller is not told.
     */
    private void saveGlobalToLocal(Context context, String encodedData) {
        logDebug("saveGlobalToLocal");
        try {
            String globalPath = getGlobalPath(context);
            File globalFile = new File(globalPath);

            if (globalFile.exists()) {
                logDebug("delete Old Global File");
                globalFile.delete();
            }

            logDebug("Save Global To File");
            FileUtil.writeString(encodedData, context.getFilesDir(), globalFileName, false);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Must agree with the directory and name that saveGlobalToLocal passes to
     * FileUtil.writeString, otherwise reads would miss the saved file.
     */
    private String getGlobalPath(Context context) {
        String globalPath = context.getFilesDir().getAbsolutePath()
                .concat(File.separator)
                .concat(globalFileName);
        logDebug("getGlobalPath: " + globalPath);
        return globalPath;
    }

    /**
     * apply() persists asynchronously, but the in-memory SharedPreferences value is visible to
     * later reads immediately.
     */
    private void saveRequestTime(Context context, String requestTimeKey) {
        logDebug("saveRequestTime For: " + requestTimeKey);
        SharedPreferences sp = getSharedPrefs(context);
        sp.edit().putLong(requestTimeKey, System.currentTimeMillis()).apply();
    }

    /**
     * Stored time of the last successful config request for the ad unit, 0 if there has been none.
     */
    public long getLastRequestTime(Context context, String adUnitId) {
        return readLastRequestTime(context, getAdUnitRequestTimeKey(adUnitId));
    }

    private long readLastRequestTime(Context context, String requestTimeKey) {
        logDebug("getLastRequestTime For: " + requestTimeKey);
        SharedPreferences sp = getSharedPrefs(context);
        // Default 0 makes a key that was never saved look infinitely old to the interval checks.
        return sp.getLong(requestTimeKey, 0);
    }

    private SharedPreferences getSharedPrefs(Context context) {
        // Uses the application context so every passed Context resolves to the same preferences
        // file.
        return context.getApplicationContext().getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * Returns 30,000 ms until the ad unit has had two requests that got a result, then the global
     * valid period; counts 0 and 1 give 30,000 ms, count 2 or more gives getValidPeriod().
     */
    public long getRefreshInterval(Context context, String adUnitId) {
        long interval = 30 * 1000;

        String key = String.format(adUnitRequestCountKeyFormat, adUnitId);
        int hasRequestConfigCount = getSharedPrefs(context).getInt(key, 0);

        if (hasRequestConfigCount >= 2) {
            // Read through getGlobal, so the period comes from memory, the stored file or the
            // default config.
            interval = getGlobal(context).getValidPeriod();
        }

        LogUtil.d(TAG, "getRefreshInterval, hasRequestConfigCount: " + hasRequestConfigCount + ", interval: " + interval);
        return interval;
    }

    /**
     * A read followed by a write, called on success and on failure in requestAdUnitImpl; attempts
     * made without network never reach it.
     */
    private void addAdUnitRequestConfigCount(Context context, String adUnitId) {
        LogUtil.d(TAG, "addAdUnitRequestConfigCount: " + adUnitId);
        String key = String.format(adUnitRequestCountKeyFormat, adUnitId);
        int hasRequestConfigCount = getSharedPrefs(context).getInt(key, 0);
        LogUtil.d(TAG, "addAdUnitRequestConfigCount: " + hasRequestConfigCount);
        getSharedPrefs(context).edit().putInt(key, hasRequestConfigCount + 1).apply();
    }

    /**
     * Runs on the executor. A stored ad unit younger than getRefreshInterval is returned with OK
     * and flag "2"; otherwise a fresh one is requested from the global config URL, with the stored
     * unit as fallback.
     */
    public void requestAdUnit(final Context context, final String adUnitId, AdUnitCallback callback) {
        LogUtil.d(TAG, "requestAdUnit: " + adUnitId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long validPeriod = getRefreshInterval(context, adUnitId);
                // Only successful ad unit requests store this time, so failures keep the stored
                // unit counted as expired.
                long lastTime = readLastRequestTime(context, getAdUnitRequestTimeKey(adUnitId));
                long currentTime = System.currentTimeMillis();
                logDebug("lastTime: " + lastTime + "ms, currentTime: " + currentTime + "ms");
                long timeInterval = currentTime - lastTime;
                logDebug("TimeInterval: " + timeInterval + "ms, ValidPeriod: " + validPeriod + "ms");

                AdUnit adUnit = getLocalAdUnit(context, adUnitId);
                LogUtil.d(TAG, adUnit != null ? "Has Local AdUnit" : "Don't Has Local AdUnit");
                // Needs both a stored unit and a recent time; a missing file forces a request even
                // when the time is recent.
                if (adUnit != null && timeInterval < validPeriod) {
                    LogUtil.d(TAG, "AdUnit is valid, Finish");
                    if (callback != null) {
                        callback.onResult(adUnit, OK, "Local config is valid", "2");
                    }
                } else {
                    LogUtil.d(TAG, "AdUnit Is Expired, Request AdUnit...");
                    Global global = getGlobal(context);
                    // getGlobal never returns null, so the URL base is always present even before
                    // any global request finished.
                    doRequestAdUnit(context, adUnitId, global.getConfigUrl(), adUnit, callback);
                }
            }
        });
    }

    private String getAdUnitRequestTimeKey(String adUnitId) {
        String key = String.format(adUnitRequestTimeKeyFormat, adUnitId);
        logDebug("getAdUnitRequestTimeKey: " + key);
        return key;
    }

    /**
     * Builds the ad unit body and passes it on only when connected; without network the stored
     * unit, possibly null, returns with NO_NETWORK and flag "2" or "".
     */
    private void doRequestAdUnit(final Context context, final String adUnitId, final String urlBase, final AdUnit adUnit,
                                 final AdUnitCallback callback) {
        LogUtil.d(TAG, "doRequestAdUnit");
        if (NetworkUtil.isConnected(context)) {
            LogUtil.d(TAG, "Network Is Connected");

            Segment segment = TorneRelAds.getDefault().getSegment();
            // A null segment sends an empty channel; the channel is URL-encoded before going into
            // the JSON.
            String ch = segment != null ? segment.getChannel() : "";
            String t = formatTime(System.currentTimeMillis());
            // First launch time read from SpUtil and formatted the same way as the current time in
            // t.
            long firstLaunchTime = SpUtil.getDefault().getLong("first_launch_time");
            String flt = formatTime(firstLaunchTime);
            // Appended directly to the base, like the global path.
            String url = urlBase.concat("v3/ska/medc");

            // Only the packages from the global ias list that are installed go into the body.
            JSONArray ias = getIasConfig(context);
            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("ad_id", adUnitId);
                requestJson.put("c", "com.tornerel.ads");
                requestJson.put("ch", URLEncoder.encode(ch));
                requestJson.put("t", t);
                requestJson.put("flt", flt);
                requestJson.put("hraa", hrAppCount);
                requestJson.put("ias", ias);
                // Put last; none of its keys repeat the ones above, so nothing here is
                // overwritten.
                addCommonInfo(context, requestJson);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            logDebug("RequestAdUnit Url: " + url);
            logDebug("RequestAdUnit Body: " + requestJson);

            requestAdUnitImpl(context, adUnitId, url, requestJson, adUnit, callback);
        } else {
            LogUtil.d(TAG, "Network is Not Connected");
            if (callback != null) {
                callback.onResult(adUnit, NO_NETWORK, adUnit != null ? "Use expired local config" : "Local config is null",
                        adUnit != null ? "2" : "");
            }
        }
    }

    /**
     * Returns an empty array when the list is empty or none of its packages is installed.
     */
    private JSONArray getIasConfig(Context context) {
        JSONArray array = new JSONArray();
        ArrayList<String> iasConfig = getGlobal(context).getIasConfig();
        LogUtil.d(TAG, "iasConfig : " + iasConfig);
        if (iasConfig.size() == 0) {
            LogUtil.d(TAG, "iasConfig is empty.");
            return array;
        }
        for (int i = 0; i < iasConfig.size(); i++) {
            if (AppVersionUtil.isAppInstalled(context, iasConfig.get(i))) {
                array.put(iasConfig.get(i));
            }
        }
        return array;
    }

    /**
     * Example: a zone part of "+08:00" in "…&12:30:05+08:00" becomes "…T12:30:05%2B08:00"; the "&"
     * placeholder lets the pattern avoid quoting a literal T.
     */
    private String formatTime(long time) {
        // ISO-like time with "+" URL-encoded as "%2B"
        return new SimpleDateFormat("yyyy-MM-dd&HH:mm:ssZZZZZ", Locale.getDefault())
                .format(new Date(time)).replace("&", "T").replace("+", "%2B");
    }

    /**
     * Posts with timeout 10. The request counter rises first in both outcomes; on a decoded
     * success the new unit is stored, its time saved, and it is then passed with OK and flag "1",
     * while empty or undecodable data and HTTP failure return the older unit passed in, with FAIL.
     */
    private void requestAdUnitImpl(final Context context, final String adUnitId, final String url, JSONObject requestJson,
                                   final AdUnit adUnit, final AdUnitCallback callback) {
        LogUtil.d(TAG, "requestAdUnitImpl");
        requestJson(context, url, requestJson, 10, new HttpCallback() {
            @Override
            public void onSuccess(String encodedData) {
                // Counted before checking the data, so even an empty response moves
                // getRefreshInterval toward the longer period.
                addAdUnitRequestConfigCount(context, adUnitId);
                if (!TextUtils.isEmpty(encodedData)) {
                    String decodedData = decodeData(encodedData);
                    if (!TextUtils.isEmpty(decodedData)) {
                        LogUtil.d(TAG, "Request AdUnit Success");
                        logDebug("AdUnit Is: " + decodedData);

                        // Data that is not valid JSON leaves decodedJson null; it still goes to
                        // AdUnit.fromJson, and the encoded data is still stored and timed.
                        JSONObject decodedJson = null;
                        try {
                            decodedJson = new JSONObject(decodedData);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                        // This local adUnit shadows the parameter; the notifyFail calls in this
                        // callback pass the parameter, which is the older stored unit.
                        AdUnit adUnit = AdUnit.fromJson(TAG, adUnitId, decodedJson);

                        // Stores the encoded form, which getLocalAdUnit decodes again with the app
                        // id.
                        saveAdUnitToLocal(context, adUnitId, encodedData);

                        saveRequestTime(context, getAdUnitRequestTimeKey(adUnitId));

                        if (callback != null) {
                            callback.onResult(adUnit, OK, "Server return success", "1");
                        }
                    } else {
                        LogUtil.d(TAG, "decodedData Is Empty, Use Local AdUnit");
                        notifyFail(adUnit, "Server return data but decode fail", adUnit != null ? "2" : "");
                    }
                } else {
                    LogUtil.d(TAG, "encodedData Is Empty, Use Local AdUnit");
                    notifyFail(adUnit, "Server return empty data", adUnit != null ? "2" : "");
                }
            }

            @Override
            public void onFail(int statusCode) {
                LogUtil.d(TAG, "requestAdUnitImpl onFail: " + statusCode);
                // Incremented on failure too, so two failed attempts also switch the ad unit to
                // the global valid period.
                addAdUnitRequestConfigCount(context, adUnitId);
                notifyFail(adUnit, "statusCode: " + statusCode, adUnit != null ? "2" : "");
            }

            private void notifyFail(AdUnit adUnit, String msg, String specialFlg) {
                if (callback != null) {
                    callback.onResult(adUnit, FAIL, msg, specialFlg);
                }
            }
        });
    }

    /**
     * Compresses and encrypts the body, posts it, and unwraps the response: only JSON with code
     * 200 passes its data string to onSuccess, and any other code goes to onFail, including 0 when
     * code is missing, since optInt returns 0.
     */
    private void requestJson(Context context, String url, JSONObject requestJson, int timeout, @NonNull final HttpCallback callback) {
        LogUtil.d(TAG, "requestJson");
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "gzip");
        headers.put("x-ssp-ce", "aesgzip");
        // The body is gzipped and then encrypted
        byte[] encodeBytes = EncodeUtil.gzip(requestJson.toString(), "UTF-8");
        // Key and iv come from AppInfoUtil's config values, separate from the reward key and iv
        // used by addRewardVideoExtraInfo.
        byte[] encryptEncodeBytes = CipherUtil.encrypt(encodeBytes, AppInfoUtil.getConfigKey(context), AppInfoUtil.getConfigIv(context));
        HttpRequester.post(url, headers, encryptEncodeBytes, timeout, new HttpCallback() {
            @Override
            public void onSuccess(String encodedData) {
                JSONObject json = null;
                try {
                    if (!TextUtils.isEmpty(encodedData)) {
                        json = new JSONObject(encodedData);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    int code = json.optInt("code");
                    if (code == 200) {
                        LogUtil.d(TAG, "requestJson Success");
                        // optString gives "" for a missing data field, which callers report as
                        // empty server data.
                        String data = json.optString("data");
                        callback.onSuccess(data);
                    } else {
                        reportFail(code);
                    }
                } else {
                    reportFail(-1); // Response is empty or not valid JSON
                }
            }

            @Override
            public void onFail(int statusCode) {
                reportFail(statusCode);
            }

            // Every failure path funnels here, so the caller's onFail runs exactly once per
            // response.
            private void reportFail(int statusCode) {
                LogUtil.d(TAG, "requestJson Fail: " + statusCode);
                callback.onFail(statusCode);
            }
        });
    }

    /**
     * Returns null for a missing or empty file and when decoding yields ""; a JSON parse failure
     * passes null JSON to AdUnit.fromJson instead of returning null.
     */
    private AdUnit getLocalAdUnit(Context context, String adUnitId) {
        LogUtil.d(TAG, "getLocalAdUnit");
        String adUnitPath = getAdUnitPath(context, adUnitId);
        String encodedData = FileUtil.readString(new File(adUnitPath));
        if (!TextUtils.isEmpty(encodedData)) {
            String decodedData = decodeData(encodedData);
            if (!TextUtils.isEmpty(decodedData)) {
                LogUtil.d(TAG, "Has Local AdUnit Data");
                JSONObject adUnitJson = null;
                try {
                    adUnitJson = new JSONObject(decodedData);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                // The result of AdUnit.fromJson is returned as is, so it may be null, and the
                // caller only sees a null unit.
                return AdUnit.fromJson(TAG, adUnitId, adUnitJson);
            }
            LogUtil.d(TAG, "Don't Has Local AdUnit");
        }
        return null;
    }

    /**
     * A null string is saved as "", so the file exists but reads back empty, and getLocalAdUnit
     * then reports no local unit.
     */
    private void saveAdUnitToLocal(Context context, String adUnitId, String encodedData) {
        logDebug("saveAdUnitToLocal: " + adUnitId);
        try {
            String adUnitPath = getAdUnitPath(context, adUnitId);
            File adUnitFile = new File(adUnitPath);

            if (adUnitFile.exists()) {
                logDebug("Delete Old AdUnit File");
                adUnitFile.delete();
            }

            logDebug("Save AdUnit To File");
            // Written through the files dir and bare file name, matching the full path built by
            // getAdUnitPath.
            FileUtil.writeString(encodedData == null ? "" : encodedData, context.getFilesDir(),
                    adUnitFileName(adUnitId), false);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Must agree with the name used by saveAdUnitToLocal, or cached units would never be found.
     */
    private String getAdUnitPath(Context context, String adUnitId) {
        String adUnitPath = context.getFilesDir().getAbsolutePath()
                .concat(File.separator)
                .concat(adUnitFileName(adUnitId));
        logDebug("getAdUnitPath: " + adUnitPath);
        return adUnitPath;
    }

    /**
     * Static so other code can add the same device fields to its own JSON. Everything sits in one
     * try, so an exception in any call stops the remaining puts but keeps those already made; the
     * nested tries let weid, sm_did and volc_did fail without that.
     */
    public static void addCommonInfo(Context context, JSONObject requestJson) {
        try {
            requestJson.put("app_id", TorneRelAds.getDefault().getAppId());
            String versionName = AppVersionUtil.getVersionName(context);
            requestJson.put("app_ver", versionName == null ? "" : versionName);
            requestJson.put("app_ver_code", AppVersionUtil.getVersionCode(context));
            requestJson.put("bundle", context.getPackageName());
            requestJson.put("sdk", "TorneRelAds");
            // Hard-coded number that is also sent as sdk_ver in the reward payload.
            requestJson.put("sdk_ver", 275);
            requestJson.put("make", Build.MANUFACTURER);
            requestJson.put("model", Build.MODEL);
            requestJson.put("connectiontype", NetworkUtil.getConnectionType(context));
            requestJson.put("os", "Android");
            requestJson.put("w", ScreenUtil.getScreenWidth(context));
            requestJson.put("h", ScreenUtil.getScreenHeight(context));
            requestJson.put("osv", Build.VERSION.RELEASE);
            String ua = DeviceUtils.getUa(context);
            // ua, oaid, gaid, androidid, imei and mac are put only when non-empty, so those keys
            // may be absent; imei and mac also get an MD5 of the raw value through Md5Util.
            if (!TextUtils.isEmpty(ua)) {
                requestJson.put("ua", ua);
            }
            // The cast assumes TorneRelAds.getDefault() returns an SdkCore; otherwise the outer
            // catch drops every field after this point.
            IPrivacyData privacyData = ((SdkCore) TorneRelAds.getDefault()).getDataFlyer().getPrivacyData();
            String oaid = privacyData.getOAID(context);
            if (!TextUtils.isEmpty(oaid)) {
                requestJson.put("oaid", oaid);
            }
            String gaid = privacyData.getGAID(context);
            if (!TextUtils.isEmpty(gaid)) {
                requestJson.put("gaid", gaid);
            }
            String androidId = privacyData.getAndroidID(context);
            if (!TextUtils.isEmpty(androidId)) {
                requestJson.put("androidid", androidId);
            }
            String imei = privacyData.getIMEI(context);
            if (!TextUtils.isEmpty(imei)) {
                requestJson.put("imei", imei);
                requestJson.put("imeimd5", Md5Util.md5(imei));
            }
            String mac = MacAddressUtil.getMacAddress(context);
            if (!TextUtils.isEmpty(mac)) {
                requestJson.put("mac", mac);
                requestJson.put("macmd5", Md5Util.md5(mac));
            }
            // Orientation uses 1 for landscape and 0 otherwise, unlike the checks below.
            requestJson.put("orientation", ScreenUtil.isScreenLandscape(context) ? 1 : 0);
            requestJson.put("language", Locale.getDefault().getLanguage());
            // Read from SpUtil under the uuid key, so this is whatever value was stored there
            // earlier.
            requestJson.put("uid", SpUtil.getDefault().getString("uuid"));
            try {
                requestJson.put("weid", OpenUDIDClient.getOpenUDID(context));
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            requestJson.put("cpu", DeviceUtils.getCPU());
            requestJson.put("carrier", DeviceUtils.getNetworkOperator(context));
            // Device checks are encoded as 1 for true and 2 for false, so these keys never carry
            // 0.
            requestJson.put("rt", DeviceUtils.isRooted() ? 1 : 2);
            requestJson.put("d", DeviceUtils.inDevelopmentMode(context) ? 1 : 2);
            requestJson.put("sn", DeviceUtils.getSimNum(context));
            requestJson.put("wp", DeviceUtils.isWifiProxy(context) ? 1 : 2);
            requestJson.put("vc", DeviceUtils.isVPNConnected() ? 1 : 2);
            // fg is added only on API 19 and above, so older devices send no fg key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                requestJson.put("fg", DeviceUtils.isFakeGPS(context) ? 1 : 2);
            }
            requestJson.put("et", DeviceUtils.isEmulator(context) ? 1 : 2);
            requestJson.put("vt", DeviceUtils.isVirtual() ? 1 : 2);
            requestJson.put("hk", DeviceUtils.isHooked(context) ? 1 : 2);
            requestJson.put("btn", DeviceUtils.getBtName(context));
            requestJson.put("ls", DeviceUtils.hasLightSensor(context) ? 1 : 2);
            requestJson.put("kss", DeviceUtils.getKeyStoreSHA1(context));
            try {
                requestJson.put("sm_did", ShuzilmHelper.getID());
            } catch (Exception | Error e) {
                LogUtil.d(TAG, "add sm_did failed");
            }
            try {
                requestJson.put("volc_did", MetaSecHelper.getInstance().getDeviceID());
            } catch (Exception | Error e) {
                LogUtil.d(TAG, "add vloc_did failed");
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is empty, so the debug messages callers build here produce no output.
     */
    private void logDebug(String msg) {
    }

    public void clear(Context context) {
    }

    /**
     * Builds the device, app and line-item JSON, gzips it, encrypts it with the reward key and iv,
     * writes the gzip bytes to the cache and returns the encoded ciphertext, or "" when encryption
     * returns null. The cast to LineItemConfig sits outside any try, so another ILineItem type
     * throws ClassCastException to the caller.
     */
    public String addRewardVideoExtraInfo(Context context, ILineItem lineItem, AdInstance adInstance) {
        LineItemConfig lineItemConfig = (LineItemConfig) lineItem;
        JSONObject rewardVideoExtraInfo = new JSONObject();
        try {
            // Microseconds derived from milliseconds, so the last three digits are always 0.
            rewardVideoExtraInfo.put("us", System.currentTimeMillis() * 1000L);
            // Raw UTC offset in minutes, without daylight saving; a raw offset of 28,800,000 ms
            // gives 480.
            rewardVideoExtraInfo.put("zo", TimeZone.getDefault().getRawOffset() / (60 * 1000));
            rewardVideoExtraInfo.put("fit", AppVersionUtil.getFirstInstallTime(context));
            rewardVideoExtraInfo.put("flt", SpUtil.getDefault().getLong("first_launch_time"));
            try {
                rewardVideoExtraInfo.put("weid", OpenUDIDClient.getOpenUDID(context));
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            IPrivacyData privacyData = ((SdkCore) TorneRelAds.getDefault()).getDataFlyer().getPrivacyData();
            String gaid = privacyData.getGAID(context);
            if (!TextUtils.isEmpty(gaid)) {
                rewardVideoExtraInfo.put("gaid", gaid);
            }
            String oaid = privacyData.getOAID(context);
            if (!TextUtils.isEmpty(oaid)) {
                rewardVideoExtraInfo.put("oaid", oaid);
            }
            String androidId = privacyData.getAndroidID(context);
            if (!TextUtils.isEmpty(androidId)) {
                rewardVideoExtraInfo.put("aid", androidId);
            }
            String imei = privacyData.getIMEI(context);
            if (!TextUtils.isEmpty(imei)) {
                rewardVideoExtraInfo.put("imei", imei);
            }
            rewardVideoExtraInfo.put("lang", Locale.getDefault().getLanguage());
            rewardVideoExtraInfo.put("bundle", context.getPackageName());
            rewardVideoExtraInfo.put("appid", TorneRelAds.getDefault().getAppId());
            rewardVideoExtraInfo.put("make", Build.MANUFACTURER);
            rewardVideoExtraInfo.put("model", Build.MODEL);
            // Numeric os code here, unlike the "Android" string in addCommonInfo; several fields
            // also use other key names here, such as aid, contype, ot and lang.
            rewardVideoExtraInfo.put("os", 2);
            rewardVideoExtraInfo.put("osv", Build.VERSION.RELEASE);
            String versionName = AppVersionUtil.getVersionName(context);
            rewardVideoExtraInfo.put("app_ver", versionName == null ? "" : versionName);
            rewardVideoExtraInfo.put("app_ver_code", AppVersionUtil.getVersionCode(context));
            rewardVideoExtraInfo.put("sdk_ver", 275);
            rewardVideoExtraInfo.put("contype", NetworkUtil.getConnectionType(context));
            Segment segment = TorneRelAds.getDefault().getSegment();
            String ch = segment != null ? segment.getChannel() : "";
            rewardVideoExtraInfo.put("ch", URLEncoder.encode(ch));
            rewardVideoExtraInfo.put("cpu", DeviceUtils.getCPU());
            rewardVideoExtraInfo.put("carrier", DeviceUtils.getNetworkOperator(context));
            rewardVideoExtraInfo.put("ot", ScreenUtil.isScreenLandscape(context) ? 1 : 0);
            rewardVideoExtraInfo.put("rt", DeviceUtils.isRooted() ? 1 : 2);
            rewardVideoExtraInfo.put("d", DeviceUtils.inDevelopmentMode(context) ? 1 : 2);
            rewardVideoExtraInfo.put("sn", DeviceUtils.getSimNum(context));
            rewardVideoExtraInfo.put("wp", DeviceUtils.isWifiProxy(context) ? 1 : 2);
            rewardVideoExtraInfo.put("vc", DeviceUtils.isVPNConnected() ? 1 : 2);
            rewardVideoExtraInfo.put("et", DeviceUtils.isEmulator(context) ? 1 : 2);
            rewardVideoExtraInfo.put("vt", DeviceUtils.isVirtual() ? 1 : 2);
            rewardVideoExtraInfo.put("hk", DeviceUtils.isHooked(context) ? 1 : 2);
            rewardVideoExtraInfo.put("btn", DeviceUtils.getBtName(context));
            rewardVideoExtraInfo.put("ls", DeviceUtils.hasLightSensor(context) ? 1 : 2);
            rewardVideoExtraInfo.put("kss", DeviceUtils.getKeyStoreSHA1(context));
          try {
                rewardVideoExtraInfo.put("sm_did", ShuzilmHelper.getID());
            }catch (Exception | Error e){
                LogUtil.d(TAG, "add sm_did failed");
            }
            try {
                rewardVideoExtraInfo.put("volc_did", MetaSecHelper.getInstance().getDeviceID());
            }catch (Exception | Error e){
                LogUtil.d(TAG, "add vloc_did failed");
            }

            // Line-item fields come near the end; a failure in any getter skips the rest,
            // including mac, because everything shares the outer try.
            rewardVideoExtraInfo.put("hraa", hrAppCount);
            rewardVideoExtraInfo.put("ad", lineItem.getAdUnit().getId());
            rewardVideoExtraInfo.put("ad_format_id", lineItem.getAdUnit().getAdType().getType());
            rewardVideoExtraInfo.put("seg", lineItem.getAdUnit().getSegment().getId());
            rewardVideoExtraInfo.put("li", lineItem.getId());
            rewardVideoExtraInfo.put("li_format_id", lineItem.getAdType().getType());
            rewardVideoExtraInfo.put("nw", lineItem.getNetwork().getNetworkId());
            rewardVideoExtraInfo.put("med", lineItemConfig.getConfigId());
            rewardVideoExtraInfo.put("abt", lineItemConfig.getAdUnitInfo().getAbt());
            rewardVideoExtraInfo.put("abtest_id", lineItemConfig.getAdUnitInfo().getAbTestId());
            rewardVideoExtraInfo.put("sc", adInstance.getSceneId());
            rewardVideoExtraInfo.put("req", adInstance.getLineItemRequestId());
            rewardVideoExtraInfo.put("adreq", adInstance.getAdUnitRequestId());
            rewardVideoExtraInfo.put("msdkv", adInstance.getMediationVersion());
            rewardVideoExtraInfo.put("nsdkv", adInstance.getNetworkSdkVersion());
            rewardVideoExtraInfo.put("nwad", lineItem.getNetworkAdUnitId());
            rewardVideoExtraInfo.put("cb", lineItemConfig.getCallbackUrl());
            String mac = MacAddressUtil.getMacAddress(context);
            if (!TextUtils.isEmpty(mac)) {
                rewardVideoExtraInfo.put("mac", mac);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // Built even when the outer try stopped early, so a partial payload is still compressed
        // and returned.
        String content = rewardVideoExtraInfo.toString();
        byte[] encodeBytes = EncodeUtil.gzip(content, "UTF-8");
        byte[] encryptEncodeBytes = CipherUtil.encrypt(encodeBytes, AppInfoUtil.getRewardKey(context), AppInfoUtil.getRewardIv(context));
        // Saves the unencrypted gzip bytes, not the returned ciphertext, and overwrites
        // gzipBody.txt in the cache dir on each call.
        saveGzipBody(encodeBytes);
        return encryptEncodeBytes != null ? CipherUtil.encodeToString(encryptEncodeBytes) : "";
    }

    /**
     * Uses the SDK's default context, not a passed one; errors are printed and the stream is
     * closed in finally whether or not the write succeeded.
     */
    private void saveGzipBody(byte[] gzipBody) {
        LogUtil.d(TAG, "Start saveGzipBody");
        File file = new File(TorneRelAds.getDefault().getContext().getCacheDir(), "gzipBody.txt");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(gzipBody);
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * global may be null with NO_NETWORK or FAIL when no local copy exists; specialFlg is "1" for
     * fresh server data, "2" when a local copy is returned and "" when none is.
     */
    public interface GlobalCallback {
        void onResult(Global global, int errorCode, String errorMsg,
                      String specialFlg);
    }

    /**
     * Same codes and flags as GlobalCallback; the unit is null on failure without a stored copy,
     * or when AdUnit.fromJson returns null.
     */
    public interface AdUnitCallback {
        void onResult(@Nullable AdUnit adUnit, int errorCode, String errorMsg,
                      String specialFlg);
    }
}
