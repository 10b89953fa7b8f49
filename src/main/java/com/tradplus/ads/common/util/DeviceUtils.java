/*
 * Answers questions about the device's state: whether a network is connected, whether the caller
 * is on the main thread, and the screen's orientation from the current configuration.
 */
package com.tradplus.ads.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

public class DeviceUtils {
    public static boolean isNetworkAvailable(Context context) {
        // A null context, no connectivity service or no active network all count as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isMainThread() {
        // Compares the calling thread's looper with the main one; a thread without a looper gets
        // null and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isScreenLandscapeOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getScreenOrientationToString(Context context) {
        return getScreenOrientationToString(context.getResources().getConfiguration().orientation);
    }

    /** An orientation (1 portrait, 2 landscape, as the config's direction) as text. */
    public static String getScreenOrientationToString(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return "portrait";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "landscape";
            // Any other value, such as 0 for undefined, gives "unknown".
            default:
                return "unknown";
        }
    }
}
