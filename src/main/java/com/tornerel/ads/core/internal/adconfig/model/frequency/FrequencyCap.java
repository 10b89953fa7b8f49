/*
 * Holds an ad frequency limit read from JSON: an on flag, an ad count and a one-letter unit code
 * for minutes, hours or days. The private constructor makes parse the only way to build one.
 */
package com.tornerel.ads.core.internal.adconfig.model.frequency;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class FrequencyCap {
    private boolean enable;
    private int count;
    private String type;

    private FrequencyCap() {
        // Starting with an empty code means every unit check returns false when parse gets a null
        // object.
        this.type = "";
    }

    public boolean isEnable() {
        return enable;
    }

    public int getCount() {
        return count;
    }

    public boolean isMinuteUnit() {
        return type.equals("m");
    }

    public boolean isHourUnit() {
        return type.equals("h");
    }

    public boolean isDayUnit() {
        return type.equals("d");
    }

    @NonNull
    @Override
    public String toString() {
        return "Enable: " + enable + (enable ? ", " + count + " ads/" + TimeUnitFormatter.getUnitName(type) : "");
    }

    public static FrequencyCap parse(JSONObject object) {
        FrequencyCap frequencyCap = new FrequencyCap();
        if (object != null) {
            // Only the exact value 1 turns the cap on; a missing key gives optInt's default 0, so
            // the cap stays off.
            frequencyCap.enable = object.optInt("key_enable") == 1;
            frequencyCap.count = object.optInt("key_count");
            frequencyCap.type = object.optString("key_type");
        }
        return frequencyCap;
    }
}
