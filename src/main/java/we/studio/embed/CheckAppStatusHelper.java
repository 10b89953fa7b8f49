/*
 * Decides whether the device looks rooted, on a new thread, and reports the finding through
 * reportJudge. A build tagged with test-keys, or a file at any listed su or Superuser path, counts
 * as rooted. On success the thread reports the finding with a success state. On an exception it
 * reports not-rooted with a failed state.
 */
package we.studio.embed;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Checks the device for root on a worker thread and reports the finding as w_judge.
 */
enum CheckAppStatusHelper {
    INSTANCE;

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"};

    /**
     * Each call starts its own thread and sends its own report.
     */
    void startCheck(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String description;
                String result;
                try {
                    description = isRooted() ? EmbedConstant.ROOTED : EmbedConstant.NOT_ROOTED;
                    result = EmbedConstant.SUCCESS_STATE;
                } catch (Exception e) {
                    EmbedLog.e("root check failed: " + e);
                    description = EmbedConstant.NOT_ROOTED;
                    result = EmbedConstant.FAILED_STATE;
                }
                EmbedImpl.getInstance().reportJudge(context, description, result);
            }
        }, "embed-check").start();
    }

    private static boolean isRooted() {
        String tags = Build.TAGS;
        // Build.TAGS can be null, hence the check before contains.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Stops at the first path that exists.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
