package com.prirato.toolbox.bean;

import com.prirato.toolbox.StringFog;

import org.json.JSONObject;

/**
 * A privacy setting of the user: its key and value.
 */
public class PrivacyInfo {
    private final String key;
    private final String value;

    public PrivacyInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /** The setting in the JSON text, or null where the text is not one. */
    public static PrivacyInfo fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new PrivacyInfo(object.optString(StringFog.decrypt("")), object.optString(StringFog.decrypt("")));
        } catch (Exception e) {
            return null;
        }
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
