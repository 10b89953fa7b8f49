/*
 * Reads the host app's package record from the PackageManager and hands out single fields of it,
 * turning any failure into a plain default (false, null or 0) so callers never handle an
 * exception.
 */
package com.tornerel.ads.core.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppVersionUtil {

    /**
     * True only when the PackageManager finds the named package; a name that isn't installed or
     * can't be seen lands in the catch and gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static PackageInfo packageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionName(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return packageInfo(context).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A failed lookup also gives 0, so callers can't tell a failure from a zero install time.
     */
    public static long getFirstInstallTime(Context context) {
        try {
            return packageInfo(context).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }
}
