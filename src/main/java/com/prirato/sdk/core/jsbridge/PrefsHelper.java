/*
 * Keeps each activity's page user data as a string in one shared preference file through a single
 * instance; the activity id is the key and the JSON is stored as given.
 */
package com.prirato.sdk.core.jsbridge;

import android.content.Context;

import com.prirato.base.util.PreferenceStore;

/** The user data that an activity's page keeps on the device, by activity. */
public class PrefsHelper {
    private static final PrefsHelper INSTANCE = new PrefsHelper();
    /**
     * All activities share this one file, so only distinct ids keep their data apart.
     */
    private static final String FILE = "prirato_h5_user_data";

    public static PrefsHelper getInstance() {
        return INSTANCE;
    }

    public String getUserData(Context context, String activityId) {
        return PreferenceStore.getInstance().getString(context, FILE, activityId);
    }

    public void saveUserData(Context context, String activityId, String json) {
        PreferenceStore.getInstance().putString(context, FILE, activityId, json);
    }
}
