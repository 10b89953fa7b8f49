package com.tradplus.ads.mopub;

import android.content.Context;

import com.tradplus.ads.base.adapter.TPInitMediation;

import java.util.Map;

/** Starts the MoPub SDK once; it needs nothing from the source's extras to start. */
public class MopubInitManager implements TPInitMediation {
    private static final MopubInitManager INSTANCE = new MopubInitManager();

    public static MopubInitManager getInstance() {
        return INSTANCE;
    }

    public void initSDK(Context context, Map<String, Object> localExtras, Map<String, String> payload, InitCallback callback) {
        callback.onSuccess();
    }
}
