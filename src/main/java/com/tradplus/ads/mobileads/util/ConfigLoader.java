/*
 * A config request runs as one task. It builds the URL from the global server URL, the app id and
 * the unit, and reads the whole body with ten-second connect and read timeouts. A 200 becomes a
 * parsed config, and any other code or any exception becomes a VolleyError. At most one of
 * onSuccess or onFailed is then posted to the main looper. The listener is read when that post
 * runs, so one set after the post misses the answer, and with none set the result is dropped.
 */
package com.tradplus.ads.mobileads.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.common.TPTaskManager;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.network.OnConfigListener;
import com.tradplus.ads.network.response.ConfigResponse;
import com.tradplus.ads.volley.NetworkResponse;
import com.tradplus.ads.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an ad unit's config from the TradPlus config server ({@code config?app_id&unit_id}) on
 * the worker thread and tells its listener on the main thread. A config that arrives is cached
 * under the unit in the "flute" prefs, where a load falls back to it when a request fails.
 */
public class ConfigLoader {
    /**
     * Read on the main thread when the result is delivered, not when startRequest is called.
     */
    public OnConfigListener configListener;
    private final Context context;
    private final String unitId;

    public ConfigLoader(Context context, String unitId, String placementId, long loadNo) {
        // Keeps the application context, so the running task holds no reference to an activity.
        this.context = context.getApplicationContext();
        this.unitId = unitId;
    }

    public void startRequest() {
        // The no-argument form always caches a serving config.
        startRequest(true);
    }

    /** Requests the config; with cache set, a config that arrives replaces the cached one. */
    public void startRequest(final boolean cache) {
        TPTaskManager.getInstance().runNormalTask(new Runnable() {
            @Override
            public void run() {
                ConfigResponse config = null;
                VolleyError error = null;
                try {
                    // Both ids are URL-encoded, so characters such as & or = in them cannot split
                    // the query.
                    String url = GlobalTradPlus.getInstance().getServerUrl() + "config?app_id="
                            + Uri.encode(GlobalTradPlus.getInstance().getAppId()) + "&unit_id=" + Uri.encode(unitId);
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    // For codes of 400 and above the body comes from the error stream, because
                    // getInputStream throws for them. Either stream can be null, and the loop
                    // below then reads an empty body.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    connection.disconnect();
                    // Any status other than 200, including another 2xx or a redirect code, becomes
                    // an error that carries the code and the raw body, and it is delivered through
                    // onFailed.
                    if (code != 200) {
                        error = new VolleyError(new NetworkResponse(code, body.toByteArray()));
                    } else {
                        String json = body.toString("UTF-8");
                        config = ConfigResponse.fromJson(json, System.currentTimeMillis());
                        // Only a parsed config with status 0 is stored, so a non-serving answer
                        // never replaces a good cached one. Such an answer is still handed to
                        // onSuccess.
                        if (cache && config != null && config.getStatus() == 0) {
                            context.getSharedPreferences("flute", Context.MODE_PRIVATE).edit().putString(unitId, json).apply();
                        }
                    }
                } catch (Exception e) {
                    // I/O failures and JSON parse errors both end here, and the exception's text
                    // becomes the error message.
                    LogUtil.show("config request failed", e);
                    error = new VolleyError(e.toString());
                }
                // Copied into final locals so the main-thread runnable can capture them.
                final ConfigResponse answer = config;
                final VolleyError failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (configListener == null) {
                            return;
                        }
                        // An error takes precedence. When neither value was set, for example a 200
                        // whose body parses to null, onSuccess receives a null config.
                        if (failure != null) {
                            configListener.onFailed(failure);
                        } else {
                            configListener.onSuccess(answer);
                        }
                    }
                });
            }
        });
    }
}
