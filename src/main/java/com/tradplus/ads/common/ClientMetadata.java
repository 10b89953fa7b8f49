/*
 * Gives the device's ids from one shared instance; the TradPlus id is read from private prefs, or
 * made as a random UUID and saved there on first use, so later launches get the same value.
 */
package com.tradplus.ads.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The device's ids: the advertising id (none without Play services) and an id kept by TradPlus. */
public class ClientMetadata {
    private static ClientMetadata instance;
    private final String uuId;

    private ClientMetadata(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tradplus_client", Context.MODE_PRIVATE);
        String id = prefs.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", id).apply();
        }
        uuId = id;
    }

    public static synchronized ClientMetadata getInstance(Context context) {
        if (instance == null) {
            // The application context is held so the singleton does not keep an Activity alive.
            instance = new ClientMetadata(context.getApplicationContext());
        }
        return instance;
    }

    public String getAdvertisingId() {
        return "";
    }

    public String getUuId() {
        return uuId;
    }
}
