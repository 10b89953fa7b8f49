package we.studio.embed;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Map;

/**
 * Event properties set by the app; TrackManager merges all of them into every event, so they live
 * in their own file.
 */
class EventSPUtil {
    private static final String FILE_NAME = "embed_event_property_sp";

    static void put(String key, String value) {
        SharedPreferences sp = EmbedSPUtil.prefs(FILE_NAME);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    static void remove(String key) {
        SharedPreferences sp = EmbedSPUtil.prefs(FILE_NAME);
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }

    static Map<String, ?> getAll() {
        SharedPreferences sp = EmbedSPUtil.prefs(FILE_NAME);
        return sp == null ? Collections.<String, Object>emptyMap() : sp.getAll();
    }
}
