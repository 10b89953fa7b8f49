/*
 * Parses the global config JSON on top of defaults: an event interval of 20 s, an event threshold
 * of 10, and a valid period and update interval of one hour each. Values that the server gives in
 * seconds are stored in milliseconds. A text that can't be parsed, including null, prints its
 * stack trace and leaves the defaults in place. getConfigUrl swaps in the app's test server while
 * test mode is on and the test server address is non-empty.
 */
package com.tornerel.ads.core.internal.adconfig.model;

import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The SDK's global config from the config server: the server's address, the event collector and
 * its pace, how long the config holds, and the app lists that the reports look for. In test mode
 * the app's test server stands for the config server.
 */
public class Global {
    private String configUrl = "";
    private String eventUrl = "";
    /**
     * Kept in seconds as the JSON gives it, unlike the two periods below.
     */
    private int eventInterval = 20;
    private int eventThreshold = 10;
    /**
     * One hour in ms: 60 * 60 * 1000 = 3600000.
     */
    private long validPeriod = 60 * 60 * 1000;
    private long updateInterval = 60 * 60 * 1000;
    private final HashMap<String, String> hrMap = new HashMap<>();
    private final ArrayList<String> iasConfig = new ArrayList<>();
    private boolean reportAccessibilityService;
    private boolean checkPersonalRecommend;

    public static Global createDefault() {
        return new Global();
    }

    /**
     * From {"config_url", "event_url", "event_interval" (s), "event_threshold", "valid_period" (s),
     * "update_interval" (s), "hr_map": {package: id}, "ias": [package], "report_accessibility",
     * "check_personal_recommend"}.
     */
    public static Global fromJson(String text) {
        Global global = new Global();
        try {
            JSONObject json = new JSONObject(text);
            // optString gives an empty string for a missing key, so both URLs are never null.
            global.configUrl = json.optString("config_url");
            global.eventUrl = json.optString("event_url");
            global.eventInterval = json.optInt("event_interval", global.eventInterval);
            global.eventThreshold = json.optInt("event_threshold", global.eventThreshold);
            // The default is divided back into seconds so that a missing key round-trips: 3600000
            // / 1000 = 3600, then times 1000 gives 3600000 again. A server value of 300 gives
            // 300000 ms.
            global.validPeriod = json.optLong("valid_period", global.validPeriod / 1000) * 1000;
            global.updateInterval = json.optLong("update_interval", global.updateInterval / 1000) * 1000;
            JSONObject hrMap = json.optJSONObject("hr_map");
            if (hrMap != null) {
                // Copies every key of hr_map. optString turns non-string values into their string
                // form.
                for (Iterator<String> packages = hrMap.keys(); packages.hasNext(); ) {
                    String packageName = packages.next();
                    global.hrMap.put(packageName, hrMap.optString(packageName));
                }
            }
            JSONArray ias = json.optJSONArray("ias");
            for (int i = 0; ias != null && i < ias.length(); i++) {
                // Entries keep their array order, and duplicates are kept.
                global.iasConfig.add(ias.optString(i));
            }
            global.reportAccessibilityService = json.optBoolean("report_accessibility");
            global.checkPersonalRecommend = json.optBoolean("check_personal_recommend");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return global;
    }

    /** The config server's base URL, ending in "/". */
    public String getConfigUrl() {
        String testServer = TorneRelAds.getDefault().getTestServer();
        // The test server applies only when test mode is on and its address is non-empty.
        // Otherwise the parsed address is returned, which is empty when the JSON had none.
        if (TorneRelAds.getDefault().isTestMode() && !TextUtils.isEmpty(testServer)) {
            return testServer;
        }
        return configUrl;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public int getEventInterval() {
        return eventInterval;
    }

    public int getEventThreshold() {
        return eventThreshold;
    }

    public long getValidPeriod() {
        return validPeriod;
    }

    public long getUpdateInterval() {
        return updateInterval;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes alter this config.
     */
    public HashMap<String, String> getHrMap() {
        return hrMap;
    }

    public ArrayList<String> getIasConfig() {
        return iasConfig;
    }

    public boolean isReportAccessibilityService() {
        return reportAccessibilityService;
    }

    public boolean isCheckPersonalRecommend() {
        return checkPersonalRecommend;
    }

    @Override
    public String toString() {
        // Prints only the two addresses and the two periods, leaving out the event settings, the
        // package lists and the flags.
        return "Global{configUrl=" + configUrl + ", eventUrl=" + eventUrl + ", validPeriod=" + validPeriod
                + ", updateInterval=" + updateInterval + "}";
    }
}
