package com.prirato.base.bean.user;

import com.prirato.base.codec.StringDecoder;

import org.json.JSONObject;

/**
 * A user of the ROX user service, as its answers give it.
 */
public class ROXUserInfo {
    private final String userId;
    private final String countryCode;

    public ROXUserInfo(String userId, String countryCode) {
        this.userId = userId;
        this.countryCode = countryCode;
    }

    /** The user in the answer's data, or null where it holds none. */
    public static ROXUserInfo fromJson(JSONObject data) {
        if (data == null) {
            return null;
        }
        return new ROXUserInfo(data.optString(StringDecoder.decode("")), data.optString(StringDecoder.decode("")));
    }

    public String getUserId() {
        return userId;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
