/*
 * Schedules delayed retries on an Android Handler, stepping through a fixed table of delays in
 * seconds and counting each retry. RetryScheduler.scheduleRetry posts one task, which clears the
 * pending flag. The task then either logs that retries are exhausted or increments retryCount and
 * calls the listener's onRetry. retryPending and retryCount are shared between the timer and its
 * scheduler, so only one task waits at a time.
 */
package com.tradplus.ads.mobileads.retry;

import android.os.Handler;

import com.tradplus.ads.common.util.CustomLogUtils;
import com.tradplus.ads.common.util.LogUtil;

public final class RetryTimer {

    public boolean retryPending;
    public int retryCount;
    public long retryTime;
    private RetryListener listener;
    public boolean autoRetry;
    public RetryScheduler scheduler;

    private static final int[] defaultDelays = new int[]{15, 30, 60, 90, 120, 120};
    private static final int[] refreshIntervals = new int[]{5, 5, 5, 5, 5, 5};
    public static final int[] retryDelays = defaultDelays;

    public interface RetryListener {
        void onRetry();

        void onAllRetriesFailed();
    }

    public RetryTimer(final boolean autoRetry, final RetryListener listener) {
        this.autoRetry = autoRetry;
        this.listener = listener;
        scheduler = new RetryScheduler();
    }

    public void notifyListener() {
        if (autoRetry) {
            if (listener != null) {
                listener.onAllRetriesFailed();
            }
        }
    }

    public boolean isRetryExhausted() {
        // Exhausted once retryCount equals the table length, six with the current delays; the task
        // stops incrementing at that point, so the count never passes it.
        return retryCount == retryDelays.length;
    }

    public final class RetryScheduler {
        /**
         * Handler() binds to the Looper of the thread that builds the scheduler, so that thread
         * must have one, and retry tasks run on it.
         */
        Handler handler = new Handler();

        Runnable retryTask = new Runnable() {
            public void run() {
                retryPending = false;
                if (isRetryExhausted()) {
                    // no listener callback once all retries are used up
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.ALLRETRYLOADFAILED);
                } else {
                    ++retryCount;
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.RETRYLOADFAILED,retryCount+"");
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            }
        };

        public synchronized final void scheduleRetry(boolean forceScheduling) {
            LogUtil.ownShow("refreshTimeIndex = "+retryCount);
            if (isRetryExhausted() && !forceScheduling) {
                return;
            }

            // A retry that is already waiting is not posted twice; the flag is cleared only when
            // the task runs.
            if (retryPending) {
                return;
            }

            retryPending = true;
            // The index is clamped to the last entry, so a forced schedule after exhaustion waits
            // 120 s; for example, retryCount 2 gives 60 * 1000 = 60000 ms.
            handler.postDelayed(retryTask, retryDelays[Math.min(retryCount, retryDelays.length - 1)] * 1000);
        }
    }
}
