package com.tornerel.ads.core.libs.download;

import android.content.Context;

/** The SDK's app downloads for ads that install an app; init gives it the app's context. */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private Context context;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
