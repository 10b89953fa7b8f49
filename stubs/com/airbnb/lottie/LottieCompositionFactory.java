/*
 * Stand-in for the Lottie library: fetches an animation's JSON from a URL on a worker thread.
 */
package com.airbnb.lottie;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Unlike Lottie, which parses the file into layers and caches each composition by URL, this stub
 * keeps the raw JSON, caches nothing and starts a new thread on every call.
 */
public class LottieCompositionFactory {

    public static LottieTask<LottieComposition> fromUrl(Context context, final String url) {
        final LottieTask<LottieComposition> task = new LottieTask<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    task.setResult(new LottieComposition(new JSONObject(out.toString("UTF-8"))));
                } catch (Exception e) {
                    task.setFailure(e);
                }
            }
        }, "lottie-fetch").start();
        return task;
    }
}
