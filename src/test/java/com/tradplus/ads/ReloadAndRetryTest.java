/*
 * Unit tests for three TradPlus pieces: the backoff of RetryTimer's scheduler, the reload of
 * expired or closed units by ReloadManager, and the lookup of adapter class names in
 * AdapterResolver. Where the code posts delayed work, time is driven with the Robolectric main
 * looper clock. Elsewhere the tests use real sleeps and await.
 */
package com.tradplus.ads;

import static com.lorvirio.higngame.TestGameApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tradplus.ads.core.AdCacheManager;
import com.tradplus.ads.mgr.reload.AdLoadState;
import com.tradplus.ads.mgr.reload.ReloadManager;
import com.tradplus.ads.mobileads.AdapterResolver;
import com.tradplus.ads.mobileads.retry.RetryTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ReloadAndRetryTest {

    @Test
    public void retriesBackOffAndStopAfterTheLast() {
        AtomicInteger retries = new AtomicInteger();
        RetryTimer timer = new RetryTimer(true, new RetryTimer.RetryListener() {
            public void onRetry() { retries.incrementAndGet(); }
            public void onAllRetriesFailed() { }
        });
        // Each scheduled retry must fire exactly at its delay in seconds. For i = 0 nothing has
        // fired after 14 seconds and one retry fires at 15. For i = 3 the count stays 3 until 89
        // seconds and becomes 4 at 90.
        int[] delays = {15, 30, 60, 90, 120, 120};
        for (int i = 0; i < delays.length; i++) {
            timer.scheduler.scheduleRetry(false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(delays[i] - 1));
            assertEquals(i, retries.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(i + 1, retries.get());
        }
        // After six retries the timer reports itself exhausted. Two more scheduling calls, one
        // with each flag value, fire nothing within five minutes.
        assertTrue(timer.isRetryExhausted());
        timer.scheduler.scheduleRetry(false);
        timer.scheduler.scheduleRetry(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(6, retries.get());
    }

    @Test
    public void aTimedOutOrClosedUnitIsReloaded() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        AdLoadState state = new AdLoadState("unit-reload", loads::incrementAndGet);
        // The state is put straight into cacheMap, so ReloadManager tracks the unit without a real
        // load.
        ReloadManager.getInstance().cacheMap.put("unit-reload", state);
        AdCacheManager.getInstance().putCache("unit-reload", 1);
        // A short real sleep comes before checkExpiredAds. The first check must start one load,
        // and a second check must not start another.
        Thread.sleep(5);
        ReloadManager.getInstance().checkExpiredAds();
        assertEquals(1, loads.get());
        ReloadManager.getInstance().checkExpiredAds();
        assertEquals(1, loads.get());

        // After a reset, a close triggers the second load, and scheduleReload then leads to one
        // recorded failure.
        ReloadManager.getInstance().resetLoadState("unit-reload");
        ReloadManager.getInstance().handleAdClosed("unit-reload");
        await(() -> loads.get() == 2);
        ReloadManager.getInstance().scheduleReload("unit-reload");
        await(() -> state.failedCount == 1);
    }

    @Test
    public void adaptersAreFoundBySourceAndType() {
        assertEquals("com.tradplus.ads.mopub.MoPubTwitterInterstitial", AdapterResolver.findAdapterClass("mopub", "interstitial"));
        // An unknown source name yields null rather than an exception.
        assertEquals(null, AdapterResolver.findAdapterClass("nowhere", "banner"));
    }
}
