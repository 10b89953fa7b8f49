/*
 * Reads two string resources by name into static fields during initConfiguration, and the getters
 * return those fields afterwards. Before that call, the getters return empty strings.
 */
package com.prirato.base.utils;

import android.content.Context;

/**
 * The app's local SDK settings (res/values/settings.xml): the AES key and iv of event uploads.
 */
public class ConfHelper {
    private static String v3EventKey = "";
    private static String v3EventIv = "";

    public static void initConfiguration(Context context) {
        v3EventKey = setting(context, "prirato_event_aes_key");
        v3EventIv = setting(context, "prirato_event_aes_iv");
    }

    private static String setting(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when the package has no string resource by that name. The lookup
        // then yields an empty string instead of throwing.
        return id == 0 ? "" : context.getString(id);
    }

    public static String getV3EventKey() {
        return v3EventKey;
    }

    public static String getV3EventIv() {
        return v3EventIv;
    }
}
