/*
 * Describes a time window read from JSON as an on flag, a count and a unit code m, h or d. It
 * converts that window into milliseconds or readable text, and instances come only from parse.
 */
package com.tornerel.ads.core.internal.adconfig.model.frequency;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class FrequencyWindow {
    private boolean enable;
    private int count;
    private String type;

    private FrequencyWindow() {
        this.type = "";
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Converts count to minutes by unit, then to milliseconds. For example, count 2 with type h
     * gives 120 minutes, which is 7,200,000 ms. Any other code, including the empty default,
     * yields 0.
     */
    public long getDurationMillis() {
        int minute;
        if (type.equals("m")) {
            minute = count;
        } else if (type.equals("h")) {
            minute = count * 60;
        } else if (type.equals("d")) {
            minute = count * 24 * 60;
        } else {
            return 0L;
        }
        return minute * 60 * 1000L;
    }

    public String getDisplayText() {
        return count + " " + TimeUnitFormatter.getUnitName(type);
    }

    @NonNull
    @Override
    public String toString() {
        return "Enable: " + enable + (enable ? ", " + getDisplayText() : "");
    }

    public static FrequencyWindow parse(JSONObject object) {
        FrequencyWindow frequencyWindow = new FrequencyWindow();
        if (object != null) {
            // Only an exact 1 enables the window; a missing key reads as 0.
            frequencyWindow.enable = object.optInt("key_enable") == 1;
            frequencyWindow.count = object.optInt("key_count");
            frequencyWindow.type = object.optString("key_type");
        }
        return frequencyWindow;
    }
}
