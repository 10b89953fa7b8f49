/*
 * Stand-in for the event-io SDK's OpenUDID client (an outside SDK that is not served): a random id
 * made once and kept in SharedPreferences, so it is stable across calls and starts.
 */
package com.satori.sdk.io.event.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDIDClient {
    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";

    public static synchronized String getOpenUDID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
