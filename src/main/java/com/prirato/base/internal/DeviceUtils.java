/*
 * Reads app version, network, carrier, IP and time zone facts; each method but getTimezoneOffset
 * catches its own failures and returns a fallback (0, "" or "none") instead of throwing.
 */
package com.prirato.base.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TimeZone;

public class DeviceUtils {

    private static PackageInfo packageInfo(Context context) throws Exception {
        // Flags 0: only the version fields are read.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static int getAppVersionCode(Context context) {
        try {
            return packageInfo(context).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = packageInfo(context).versionName;
            // A null versionName becomes "".
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "wifi", "mobile", another connection's type name, or "none".
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network, or one that is not connected, both count as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // The type name is lowercased, so "WIFI" becomes "wifi" and "MOBILE" becomes "mobile".
            return info.getTypeName().toLowerCase();
        } catch (Exception e) {
            return "none";
        }
    }

    public static String getCarrierName(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = manager.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first non-loopback IPv4 address of the device, or "".
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in enumeration order and the first match
            // wins, so with several networks the result depends on that order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The device's offset from UTC now, in hours.
     */
    public static int getTimezoneOffset(Context context) {
        // getOffset includes daylight saving at the current instant; integer division truncates
        // toward zero, so +5:30 (19800000 ms) gives 5 and -3:30 gives -3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }
}
