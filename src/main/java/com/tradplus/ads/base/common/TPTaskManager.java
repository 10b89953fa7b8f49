/*
 * Runs TradPlus's background work on one HandlerThread that the first getInstance call starts;
 * tasks posted through its handler run there one at a time, in order of due time.
 */
package com.tradplus.ads.base.common;

import android.os.Handler;
import android.os.HandlerThread;

/** TradPlus's worker thread: tasks run on it now or after a delay. */
public class TPTaskManager {
    private static TPTaskManager instance;
    private final Handler threadHandler;

    private TPTaskManager() {
        HandlerThread thread = new HandlerThread("tradplus-tasks");
        thread.start();
        threadHandler = new Handler(thread.getLooper());
    }

    /**
     * Synchronized so two first callers cannot start two threads.
     */
    public static synchronized TPTaskManager getInstance() {
        if (instance == null) {
            instance = new TPTaskManager();
        }
        return instance;
    }

    public Handler getThreadHandler() {
        return threadHandler;
    }

    public void runNormalTask(Runnable task) {
        threadHandler.post(task);
    }

    public void runOnThreadDelayed(Runnable task, long delayMillis) {
        threadHandler.postDelayed(task, delayMillis);
    }
}
