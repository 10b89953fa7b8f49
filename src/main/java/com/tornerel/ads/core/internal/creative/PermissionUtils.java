/*
 * Reports whether this process, or a process calling it over IPC, has been granted the given
 * Android permission.
 */
package com.tornerel.ads.core.internal.creative;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
