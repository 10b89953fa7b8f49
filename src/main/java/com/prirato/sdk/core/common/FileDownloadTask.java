/*
 * A Runnable that fetches one URL into the local path SceneUtils maps that URL to. The work
 * happens in run, so the caller chooses the thread. Only a 200 response is saved. Errors,
 * including timeouts, are only logged.
 */
package com.prirato.sdk.core.common;

import android.content.Context;

import com.prirato.sdk.core.util.SceneUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Downloads a page file into the local cache that the scene's web view serves it from. */
public class FileDownloadTask implements Runnable {
    private final Context context;
    private final String url;

    public FileDownloadTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            File file = new File(SceneUtils.getLocalFilePath(context, url));
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 seconds each for connecting and reading. A timeout throws and lands in the catch
            // below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any other status ends the task without writing anything.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            // The body goes to a .part file that is renamed once complete, so a failed copy never
            // leaves a half-written file at the target path.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            part.renameTo(file);
        } catch (Exception e) {
            Logger.logError("FileDownloadTask", "download failed: " + url + " " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
