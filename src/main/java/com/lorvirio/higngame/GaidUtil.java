/*
 * Looks up and caches the advertising ID, and returns an OpenUDID from OpenUDIDClient. init runs
 * the lookup on a new thread, so the cache can be filled before getAdvertisingId is called.
 */
package com.lorvirio.higngame;

import android.content.Context;
import android.text.TextUtils;

import com.satori.sdk.io.event.openudid.OpenUDIDClient;

public class GaidUtil {

    public static final String DEFAULT_VALUE = "";
    private static String sAdvertisingId;

    public static void init(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAdvertisingId(context);
            }
        }).start();
    }
    public static String getAdvertisingId(Context context) {
        if (context == null) {
            return sAdvertisingId;
        }
        // An empty cache, including one left by a failed earlier lookup, triggers a new lookup on
        // every call. Any Exception or Error leaves the empty string.
        if (TextUtils.isEmpty(sAdvertisingId)) {
            sAdvertisingId = DEFAULT_VALUE;
            try {
                sAdvertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception | Error e) {
                sAdvertisingId = DEFAULT_VALUE;
            }
            return sAdvertisingId;
        } else {
            return sAdvertisingId;
        }
    }

    public static String GetOpenUdid(Context context) {
        return OpenUDIDClient.getOpenUDID(context);
    }
}
