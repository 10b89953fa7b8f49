package com.tradplus.ads.common;

import android.os.Handler;
import android.os.Looper;

public class TaskUtils {
    /** Runs the task at once on the main thread, or posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
