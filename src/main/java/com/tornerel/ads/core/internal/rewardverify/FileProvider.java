package com.tornerel.ads.core.internal.rewardverify;

import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAds;

/** The reference of the token request: the store that installed the app ("" where none did). */
class FileProvider {

    static String getRef() {
        try {
            Context context = TorneRelAds.getDefault().getContext();
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }
}
