package com.tornerel.ads.core.internal.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.lorvirio.higngame.GaidUtil;

/** The advertising id, read off the main thread through the app's GaidUtil. */
public class AdvertisingIdUtils {

    public interface AdvertisingIdCallback {
        void onAdvertisingIdResult(@Nullable String advertisingId);
    }

    public static void requestAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onAdvertisingIdResult(GaidUtil.getAdvertisingId(context));
            }
        }, "advertising-id").start();
    }

    /** The id read so far, or null. */
    public static String getAdvertisingId(Context context) {
        return GaidUtil.getAdvertisingId(null);
    }
}
