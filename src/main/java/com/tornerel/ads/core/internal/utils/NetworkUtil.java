/*
 * Reads the active network from ConnectivityManager and reports whether it is connected and which
 * of four coarse types it is. Both public methods go through one helper, so a missing service
 * reads as no network.
 */
package com.tornerel.ads.core.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static final int CONNECTION_NONE = 0;
    public static final int CONNECTION_WIFI = 1;
    public static final int CONNECTION_MOBILE = 2;
    public static final int CONNECTION_OTHER = 3;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 0 none, 1 wifi, 2 mobile, 3 another connection. */
    public static int getConnectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but isn't connected counts as none, which matches isConnected
        // giving false.
        if (info == null || !info.isConnected()) {
            return CONNECTION_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return CONNECTION_MOBILE;
            // Any type besides Wi-Fi and mobile, such as Ethernet or Bluetooth, maps to 3.
            default:
                return CONNECTION_OTHER;
        }
    }
}
