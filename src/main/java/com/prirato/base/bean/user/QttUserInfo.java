/*
 * Wraps a single user id taken from a JSON object.
 */
package com.prirato.base.bean.user;

import com.prirato.base.codec.StringDecoder;

import org.json.JSONObject;

/**
 * The user's account on the partner (Qtt) platform.
 */
public class QttUserInfo {
    public final String userId;

    public QttUserInfo(String userId) {
        this.userId = userId;
    }

    /**
     * Null data gives null; otherwise a missing field gives an id of "" through optString.
     */
    public static QttUserInfo fromJson(JSONObject data) {
        return data == null ? null : new QttUserInfo(data.optString(StringDecoder.decode("")));
    }
}
