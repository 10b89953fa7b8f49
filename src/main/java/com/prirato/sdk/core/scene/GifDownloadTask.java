/*
 * Downloads a floating scene's GIF on the calling thread and stores the bytes in the image disk
 * cache under its URL. It then hands the cached file to the scene on the scene's handler. Any
 * exception instead posts a failed status with code 2012, followed by reportLoaded.
 */
package com.prirato.sdk.core.scene;

import com.prirato.sdk.core.common.ImageCacheManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a floating entry's GIF into the image cache and shows it; a failure ends the load. */
public class GifDownloadTask implements Runnable {
    public final FloatScene scene;
    public final String url;

    public GifDownloadTask(FloatScene scene, String url) {
        this.scene = scene;
        this.url = url;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // Initialises the cache with the scene's context before diskCache is used.
            if (!ImageCacheManager.getInstance().initialized) {
                ImageCacheManager.getInstance().init(scene.getContext());
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 15 s, and a timeout throws, which takes the failure path.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // The whole body is buffered in memory, and an HTTP error status makes getInputStream
            // throw.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    data.write(buffer, 0, n);
                }
            }
            ImageCacheManager.getInstance().diskCache.put(url, data.toByteArray());
            // The file is looked up by the same URL key the bytes were put under.
            final File file = ImageCacheManager.getInstance().diskCache.getFile(url);
            scene.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    scene.showGif(file);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            scene.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    scene.statusCallback.status(false, String.valueOf(2012));
                    scene.reportLoaded();
                }
            });
        } finally {
            // Runs on success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
