/*
 * Stores the SDK's settings through the context that EmbedSDK holds, so every method depends on
 * init having set it. Without that context, writes are dropped, get returns the given default,
 * contains is false and getAll is empty. put and get pick the SharedPreferences type from the
 * runtime class of the value or the default, so a key must be read with a default of the type it
 * was written with.
 */
package we.studio.embed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Map;

/**
 * The SDK's own settings, in one SharedPreferences file of the context that init keeps.
 */
class EmbedSPUtil {
    private static final String FILE_NAME = "embed_sdk_sp";

    private static SharedPreferences prefs() {
        return prefs(FILE_NAME);
    }

    /**
     * Package-visible so that other stores can reuse the same context lookup with their own file
     * name.
     */
    static SharedPreferences prefs(String fileName) {
        Context context = EmbedSDK.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    static void put(String key, Object value) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, null included, is stored as its string form, so null becomes "null"
            // and a Double comes back as a String.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but the in-memory map updates at once, so a
        // following get already sees the value.
        editor.apply();
    }

    static Object get(String key, Object defaultValue) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return defaultValue;
        }
        // A key stored as another type makes the typed getter throw ClassCastException.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default falls through to getString, which is how the threshold keys are read; a
        // default of any other unlisted type fails this cast.
        return sp.getString(key, (String) defaultValue);
    }

    static boolean contains(String key) {
        SharedPreferences sp = prefs();
        return sp != null && sp.contains(key);
    }

    static void remove(String key) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }

    static Map<String, ?> getAll() {
        SharedPreferences sp = prefs();
        return sp == null ? Collections.<String, Object>emptyMap() : sp.getAll();
    }
}
