/*
 * Wraps one private SharedPreferences file behind a process-wide instance. Until init runs every
 * getter returns its default and every put is dropped. Writes use apply, so they show in memory at
 * once and reach disk in the background.
 */
package com.tornerel.ads.core.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad SDK's own settings, in one SharedPreferences file, once init has given it the context.
 */
public class SpUtil {
    private static final SpUtil DEFAULT = new SpUtil();
    private SharedPreferences prefs;

    public static SpUtil getDefault() {
        return DEFAULT;
    }

    public void init(Context context) {
        // The application context is used so the stored prefs don't hold on to an Activity;
        // calling init again reopens the same file.
        prefs = context.getApplicationContext().getSharedPreferences("tornerel_ads_sdk", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public long getLong(String key) {
        return prefs == null ? 0 : prefs.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Unlike the string and long getters, this one takes its default from the caller.
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
