/*
 * Posts tasks to a Handler on the main looper; isCurrentThread tells whether the caller already
 * runs on that looper.
 */
package com.prirato.sdk.core.task;

import android.os.Handler;
import android.os.Looper;

/** Runs tasks on the main thread. */
public class TaskExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public boolean isCurrentThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void post(Runnable task) {
        handler.post(task);
    }
}
