/*
 * Stores each line item's show times as comma-separated epoch milliseconds, under "show_record_"
 * plus its config id. record reads the times, drops those a day old or older, appends now and
 * writes the list back, so the stored list holds only the last day. isCapped first counts the
 * shows inside the cap's window, then checks the pacing gap since the newest show. Both methods
 * are synchronized on the shared instance, so one caller's read and write in record can't
 * interleave with another's.
 */
package com.tornerel.ads.core.internal.record;

import android.text.TextUtils;

import com.tornerel.ads.core.internal.adconfig.model.LineItemConfig;
import com.tornerel.ads.core.internal.adconfig.model.frequency.FrequencyCap;
import com.tornerel.ads.core.internal.adconfig.model.frequency.FrequencyWindow;
import com.tornerel.ads.core.internal.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the times that each line item's ads were shown (for a day, in SpUtil) and tells whether its
 * frequency cap (shows per minute, hour or day) or its pacing (time between shows) stops it now.
 */
public class AdShowRecorder {
    /**
     * Equals 86,400,000 ms; it is also the cap window whenever the unit is neither minute nor
     * hour.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final AdShowRecorder INSTANCE = new AdShowRecorder();

    public static AdShowRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void record(LineItemConfig lineItem) {
        List<Long> shows = shows(lineItem);
        shows.add(System.currentTimeMillis());
        StringBuilder text = new StringBuilder();
        for (Long show : shows) {
            // A comma goes only between values: [1000, 2000] is written as "1000,2000".
            text.append(text.length() == 0 ? "" : ",").append(show);
        }
        SpUtil.getDefault().putString(key(lineItem), text.toString());
    }

    public synchronized boolean isCapped(LineItemConfig lineItem) {
        List<Long> shows = shows(lineItem);
        long now = System.currentTimeMillis();
        FrequencyCap cap = lineItem.getImpCap();
        if (cap != null && cap.isEnable()) {
            // For example, a cap of 3 per hour with shows 10, 40 and 70 minutes ago counts two in
            // the window; 2 < 3, so the cap does not stop it.
            long window = cap.isMinuteUnit() ? 60 * 1000L : cap.isHourUnit() ? 60 * 60 * 1000L : DAY_MS;
            int inWindow = 0;
            for (Long show : shows) {
                if (now - show < window) {
                    inWindow++;
                }
            }
            // A cap count of 0 stops the line item every time, even with no shows recorded.
            if (inWindow >= cap.getCount()) {
                return true;
            }
        }
        FrequencyWindow pace = lineItem.getImpPace();
        // The last element is the newest because record appends the current time; with a 30 s pace
        // and the last show 10 s ago, this returns true.
        return pace != null && pace.isEnable() && !shows.isEmpty()
                && now - shows.get(shows.size() - 1) < pace.getDurationMillis();
    }

    private static String key(LineItemConfig lineItem) {
        return "show_record_" + lineItem.getConfigId();
    }

    /** The line item's shows of the last day, oldest first. */
    private static List<Long> shows(LineItemConfig lineItem) {
        List<Long> shows = new ArrayList<>();
        String text = SpUtil.getDefault().getString(key(lineItem));
        if (!TextUtils.isEmpty(text)) {
            long now = System.currentTimeMillis();
            for (String show : text.split(",")) {
                // An entry that is not a number throws NumberFormatException out of both record
                // and isCapped.
                long time = Long.parseLong(show);
                if (now - time < DAY_MS) {
                    shows.add(time);
                }
            }
        }
        return shows;
    }
}
