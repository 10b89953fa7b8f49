package com.tradplus.ads.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** When each unit's cached ad was loaded and how long it may be shown; past that it has timed out. */
public class AdCacheManager {
    private static final AdCacheManager INSTANCE = new AdCacheManager();
    private final Map<String, long[]> caches = new ConcurrentHashMap<>();

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    /** A unit's ad loaded now and may be shown for that long (ms). */
    public void putCache(String adUnitId, long cacheTimeoutMillis) {
        caches.put(adUnitId, new long[]{System.currentTimeMillis(), cacheTimeoutMillis});
    }

    public void removeCache(String adUnitId) {
        caches.remove(adUnitId);
    }

    public boolean checkAdCacheTimeout(String adUnitId) {
        long[] cache = caches.get(adUnitId);
        return cache != null && System.currentTimeMillis() - cache[0] > cache[1];
    }
}
