/*
 * Drives automatic reloading for ad ids tracked in cacheMap as AdLoadState entries. A repeating
 * task, started by the constructor, runs every five minutes, reloads each entry whose cache
 * AdCacheManager reports as timed out, and then re-posts itself. The event methods scheduleReload,
 * releaseIdleAd, markAdUsed, handleAdClosed and resetLoadState each post their work to
 * TPTaskManager's normal task runner. They ignore null or empty ids and ids with no entry, then
 * update timestamps or failure counts or start a reload. Nothing in this class adds entries, so
 * callers fill cacheMap directly.
 */
package com.tradplus.ads.mgr.reload;

import com.tradplus.ads.base.common.TPTaskManager;
import com.tradplus.ads.common.util.CustomLogUtils;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.core.AdCacheManager;
import com.tradplus.ads.mobileads.TradPlus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReloadManager {

    /**
     * 5 * 60 * 1000 = 300,000 ms between expiry checks.
     */
    private final long intervalMillis = 5 * 60 * 1000L;
    /**
     * Public, and filled by callers; the concurrent map lets the timer task iterate while posted
     * tasks read entries.
     */
    public ConcurrentHashMap<String, AdLoadState> cacheMap; // adId -> AdLoadState
    private static ReloadManager instance;
    private Runnable reloadTask;

    private ReloadManager() {
        reloadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.AUTOLOAD_BEGIN, "interval time:" + intervalMillis);
                    checkExpiredAds();
                } catch (Exception et) {
                    if (TradPlus.getLocalDebugMode()) {
                        et.printStackTrace();
                    }
                }
                // The re-post sits outside the try, so an exception from checkExpiredAds does not
                // end the five-minute cycle.
                TPTaskManager.getInstance().runOnThreadDelayed(reloadTask, intervalMillis);
            }
        };
        cacheMap = new ConcurrentHashMap<>();
        // The first check runs one interval after construction, not immediately.
        scheduleCheckTask();
    }

    /**
     * Lazily creates the single instance, and with it starts the periodic check, on the first
     * call.
     */
    public static synchronized ReloadManager getInstance() {
        if (instance == null) {
            synchronized (ReloadManager.class) {
                instance = new ReloadManager();
            }
        }
        return instance;
    }

    public void scheduleReload(String adId) {
        TPTaskManager.getInstance().runNormalTask(new Runnable() {
            @Override
            public void run() {
                if (adId == null || adId.isEmpty()) {
                    return;
                }
                AdLoadState state = cacheMap.get(adId);
                if (state == null) {
                    return;
                }
                // Marks the load as done and stamps the load time before deciding on a retry.
                state.onLoadFinished();
                state.lastLoadedTime = System.currentTimeMillis();

                LogUtil.ownShow("checkReloadAdExpired reload lastLoadedTime = " + state.lastLoadedTime);

                if (state.autoLoadEnabled) {
                    // The backoff is exhausted: no reload is posted and failedCount goes back to
                    // 0, so a later call starts again from the first delay.
                    if (state.failedCount >= AdLoadState.RETRY_DELAY_SECONDS.length) {
                        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.AUTOLOAD_ALLFAILED, ":" + state.adUnitId + " don't load, but reset num to 0, max num:" + state.failedCount);
                        state.failedCount = 0;
                        return;
                    }
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.AUTOLOAD_ALLFAILED, ":" + state.adUnitId + " failed num:" + state.failedCount + " delay time:" + AdLoadState.RETRY_DELAY_SECONDS[state.failedCount]*1000);
                    // The delay is indexed by the count before the increment. With failedCount 0,
                    // reloadRunnable runs after RETRY_DELAY_SECONDS[0] * 1000 ms and the count
                    // becomes 1. The next call then uses index 1, until the count reaches the
                    // array length.
                    TPTaskManager.getInstance().runOnThreadDelayed(state.reloadRunnable, AdLoadState.RETRY_DELAY_SECONDS[state.failedCount]*1000);
                    state.failedCount++;
                }
            }
        });

    }

    public void releaseIdleAd(String adId) {
        TPTaskManager.getInstance().runNormalTask(new Runnable() {
            @Override
            public void run() {
                if (adId == null || adId.isEmpty()) {
                    return;
                }

                AdLoadState state = cacheMap.get(adId);
                if (state != null && state.autoLoadEnabled) {
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.AUTOLOAD_ISRADEYFALSE, ":" + state.adUnitId);
                    // Reloads at once rather than waiting for the periodic expiry check.
                    state.reload();
                }
            }
        });
    }

    public void markAdUsed(String adId) {
        TPTaskManager.getInstance().runNormalTask(new Runnable() {
            @Override
            public void run() {
                if (adId == null || adId.isEmpty()) {
                    return;
                }
                AdLoadState state = cacheMap.get(adId);
                if (state != null && state.autoLoadEnabled) {
                    // Only records the use time; no reload is started here.
                    state.lastUsedTime = System.currentTimeMillis();
                }
            }
        });
    }

    public void handleAdClosed(String adId) {
        TPTaskManager.getInstance().runNormalTask(new Runnable() {
            @Override
            public void run() {
                if (adId == null || adId.isEmpty()) {
                    return;
                }
                AdLoadState state = cacheMap.get(adId);
                if (state != null && state.autoLoadEnabled) {
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.AUTOLOAD_ADCLOSED, ":" + state.adUnitId);
                    try {
                        state.reloadAfterClose();
                    } catch (Exception et) {
                        if (TradPlus.getLocalDebugMode()) {
                            et.printStackTrace();
                        }
                    }
                }
            }
        });


    }

    // reset ad load state.
    public void resetLoadState(String adId) {
        TPTaskManager.getInstance().runNormalTask(new Runnable() {
            @Override
            public void run() {
                if (adId == null || adId.isEmpty()) {
                    return;
                }
                AdLoadState state = cacheMap.get(adId);
                if (state == null) {
                    return;
                }
                // Same bookkeeping as scheduleReload, but it clears the failure count and posts no
                // retry.
                state.onLoadFinished();
                state.lastLoadedTime = System.currentTimeMillis();
                LogUtil.ownShow("checkReloadAdExpired reload lastLoadedTime = " + state.lastLoadedTime);
                state.failedCount = 0;
            }
        });
    }

    /**
     * Reloads every timed-out entry whether or not autoLoadEnabled is set. It runs on whatever
     * thread calls it, which is the handler thread when invoked by reloadTask.
     */
    public void checkExpiredAds() {
        for (Map.Entry<String, AdLoadState> entry : cacheMap.entrySet()) {
            AdLoadState state = entry.getValue();
            if (AdCacheManager.getInstance().checkAdCacheTimeout(state.adUnitId)) {
                CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.AUTOLOAD_CHECK_EXPIRED, ":" + state.adUnitId);
                state.reload();
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread; an id with no entry counts as not expired.
     */
    public boolean isReloadExpired(String adId, int reloadType) {
        LogUtil.ownShow("checkReloadAdExpired reload type = " + reloadType);
        AdLoadState state = cacheMap.get(adId);
        if (state != null) {
            return state.isReloadExpired(reloadType);
        } else {
            return false;
        }
    }

    public void scheduleCheckTask() {
        // Removing first keeps at most one pending reloadTask, so repeated calls restart the
        // five-minute countdown instead of stacking checks.
        TPTaskManager.getInstance().getThreadHandler().removeCallbacks(reloadTask);
        TPTaskManager.getInstance().runOnThreadDelayed(reloadTask, intervalMillis);
    }

    public void cancelCheckTask() {
        // A run already in progress still re-posts itself at its end, so cancelling from inside a
        // check does not stop the cycle.
        TPTaskManager.getInstance().getThreadHandler().removeCallbacks(reloadTask);
    }
}
