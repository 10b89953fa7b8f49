package com.tradplus.ads.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tradplus.ads.network.response.ConfigResponse;

/**
 * A unit's frequency cap: at most the config's count of loads within its interval (seconds). The
 * cap and the load times are kept in prefs by unit and type; a count of 0 caps nothing.
 */
public class FrequencyUtils {
    private static final FrequencyUtils INSTANCE = new FrequencyUtils();

    public static FrequencyUtils getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tradplus_frequency", Context.MODE_PRIVATE);
    }

    public void saveFrequency(Context context, ConfigResponse.Frequency frequency, String unitId, int type) {
        prefs(context).edit().putInt(unitId + "_" + type + "_count", frequency == null ? 0 : frequency.getCount())
                .putLong(unitId + "_" + type + "_interval", frequency == null ? 0 : frequency.getInterval()).apply();
    }

    public synchronized void saveFrequencyLoadTime(Context context, String unitId, int type) {
        String key = unitId + "_" + type + "_times";
        String times = prefs(context).getString(key, "");
        prefs(context).edit().putString(key, recent(context, unitId, type, times) + System.currentTimeMillis() + ",").apply();
    }

    /** Whether the loads within the interval stay within the count. */
    public boolean needFrequencyShow(Context context, String unitId, int type) {
        int count = prefs(context).getInt(unitId + "_" + type + "_count", 0);
        if (count <= 0) {
            return true;
        }
        String recent = recent(context, unitId, type, prefs(context).getString(unitId + "_" + type + "_times", ""));
        return recent.split(",").length - (recent.isEmpty() ? 1 : 0) <= count;
    }

    private static String recent(Context context, String unitId, int type, String times) {
        long since = System.currentTimeMillis() - prefs(context).getLong(unitId + "_" + type + "_interval", 0) * 1000;
        StringBuilder kept = new StringBuilder();
        for (String time : times.split(",")) {
            if (!time.isEmpty() && Long.parseLong(time) > since) {
                kept.append(time).append(',');
            }
        }
        return kept.toString();
    }
}
