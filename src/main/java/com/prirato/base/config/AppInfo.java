/*
 * One static method that turns the app's signing certificate into a hash string.
 */
package com.prirato.base.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.prirato.base.manager.HashHelper;

public class AppInfo {

    /**
     * The MD5 of the app's first signing certificate, or "" where it can't be read.
     */
    public static String getAppSign(Context context) {
        try {
            // GET_SIGNATURES fills info.signatures for this app's own package.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first certificate is hashed when several are present.
                return HashHelper.hash(signatures[0].toByteArray());
            }
        } catch (Exception e) {
            // Any failure is printed and falls through to the "" return.
            e.printStackTrace();
        }
        return "";
    }
}
