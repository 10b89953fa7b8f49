/*
 * Each call queues one task. The task builds the body from the request's JSON plus the event type
 * and the app id, posts it, reads the response code and disconnects. Nothing is retried and the
 * response body is not read. Any failure is only logged, so the caller never learns that an event
 * was lost.
 */
package com.tradplus.ads.pushcenter;

import android.content.Context;

import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.common.TPTaskManager;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.pushcenter.reqeust.LoadRequest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts TradPlus's events, one JSON object each, to the server's {@code events} on the worker thread. */
public class PushCenter {
    private static final PushCenter INSTANCE = new PushCenter();

    public static PushCenter getInstance() {
        return INSTANCE;
    }

    public void sendMessageToCenter(Context context, final LoadRequest request, final int type) {
        TPTaskManager.getInstance().runNormalTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // type and app_id are added to the request's own JSON and replace any keys of
                    // those names it already has.
                    byte[] body = request.toJson().put("type", type).put("app_id", GlobalTradPlus.getInstance().getAppId())
                            .toString().getBytes("UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            GlobalTradPlus.getInstance().getServerUrl() + "events").openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    // With doOutput on, writing the body sends the request as a POST;
                    // try-with-resources closes the stream once the bytes are written.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    // Reading the code waits for the server's answer, so the exchange completes
                    // before disconnect.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    LogUtil.show("event not sent", e);
                }
            }
        });
    }
}
