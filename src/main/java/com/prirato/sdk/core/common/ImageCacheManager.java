package com.prirato.sdk.core.common;

import android.content.Context;

import com.prirato.sdk.core.cache.DiskCache;

import java.io.File;

/** The disk cache of the scenes' entry images, in the app's cache dir. */
public class ImageCacheManager {
    private static final ImageCacheManager INSTANCE = new ImageCacheManager();
    public boolean initialized;
    public DiskCache diskCache;

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        diskCache = new DiskCache(new File(context.getCacheDir(), "prirato_images"));
        initialized = true;
    }
}
