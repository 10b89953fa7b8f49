/*
 * Each read and write first opens a private SharedPreferences file named by the prefix plus the
 * file argument. A null context turns writes into no-ops and reads into "" or false. Writes use
 * apply(), so they reach memory at once and disk later.
 */
package com.prirato.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's local store: SharedPreferences files by name. Flags are kept apart from the strings
 * of the same file and key, so that setting one never overwrites the other.
 */
public class PreferenceStore {
    private static final PreferenceStore INSTANCE = new PreferenceStore("");
    private final String prefix;

    /**
     * The constructor is protected, so a subclass can pass another prefix; getInstance() always
     * uses the empty one.
     */
    protected PreferenceStore(String prefix) {
        this.prefix = prefix;
    }

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context, String file) {
        return context == null ? null : context.getSharedPreferences(prefix + file, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String file, String key) {
        SharedPreferences prefs = prefs(context, file);
        // A missing key reads as "", so callers cannot tell an absent value from a stored empty
        // string.
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public void putString(Context context, String file, String key, String value) {
        SharedPreferences prefs = prefs(context, file);
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public boolean getBoolean(Context context, String file, String key) {
        // For example, putBoolean(ctx, "a", "k", true) writes to file "a.flags", while
        // getString(ctx, "a", "k") still reads file "a".
        SharedPreferences prefs = prefs(context, file + ".flags");
        return prefs != null && prefs.getBoolean(key, false);
    }

    public void putBoolean(Context context, String file, String key, boolean value) {
        SharedPreferences prefs = prefs(context, file + ".flags");
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
