/*
 * Runs one single-thread scheduler per instance that drains a shared in-memory queue. sendEvent
 * parses and queues each event and asks for an early upload once the count reaches eventThreshold,
 * while a self-rescheduling task uploads every eventInterval seconds. Setters fill the body
 * fields, the crypto settings and the target URL. The queue is guarded by the instance lock; the
 * other fields aren't. eventInterval is read as each tick is scheduled, so a change takes effect
 * after the pending tick.
 */
package com.tornerel.ads.dataflyer.sdkapi;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lorvirio.higngame.GaidUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An SDK's event uploader. Each event goes to the event callback, then to a queue; the queue is
 * uploaded to the event server when it holds the threshold's count of events, and every interval
 * (seconds) while it holds any. An upload is one POST of the batch as JSON, AES/CBC/PKCS5 encrypted
 * with the SDK's key and iv and Base64 encoded; a failed upload keeps its events for the next one.
 */
public class DataFlyer {
    private static final String TAG = "DataFlyer";

    private final Product product;
    /**
     * Held in arrival order and guarded by this instance's lock; events taken for an upload that
     * fails are put back at the front.
     */
    private final List<JSONObject> queue = new ArrayList<>();
    private Context context;
    private ScheduledExecutorService worker;
    private EventCallback eventCallback;
    private boolean debugMode;
    /**
     * The body fields and crypto settings all start empty; an empty eventServerUrl makes every
     * upload return before sending, leaving the events queued.
     */
    private String appId = "";
    private String aesEncryptKey = "";
    private String aesEncryptIv = "";
    private String uid = "";
    private String eventServerUrl = "";
    private int sdkVersion;
    /**
     * Seconds between scheduled uploads; values below 1 are raised to 1 when scheduling.
     */
    private int eventInterval = 20;
    /**
     * Queue size that triggers an early upload; with 10, the 10th queued event asks for one at
     * once.
     */
    private int eventThreshold = 10;

    /**
     * OAID and IMEI always give ""; GAID comes from GaidUtil and Android ID from Settings, each
     * turning null into "".
     */
    private final IPrivacyData privacyData = new IPrivacyData() {
        @Override
        public String getOAID(Context context) {
            return "";
        }

        @Override
        public String getGAID(Context context) {
            String gaid = GaidUtil.getAdvertisingId(context);
            return gaid == null ? "" : gaid;
        }

        @Override
        public String getAndroidID(Context context) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        }

        @Override
        public String getIMEI(Context context) {
            return "";
        }
    };

    public DataFlyer(Product product) {
        this.product = product;
    }

    public synchronized void start(Context context) {
        this.context = context.getApplicationContext();
        // Only the first start creates the worker and the first tick; later calls just replace the
        // context, so the schedule never runs twice.
        if (worker == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
            scheduleUpload();
        }
    }

    private void scheduleUpload() {
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                upload();
                // Each run schedules the next one after its upload ends, so ticks never overlap
                // and the gap is measured from the end of an upload.
                scheduleUpload();
            }
        }, Math.max(1, eventInterval), TimeUnit.SECONDS);
    }

    public void sendEvent(String event) {
        JSONObject eventJson;
        try {
            // Text that isn't a JSON object is logged and dropped before the callback or queue
            // sees it; an exception from the callback also drops the event, since it shares this
            // catch.
            eventJson = new JSONObject(event);
            if (eventCallback != null) {
                eventCallback.onEvent(eventJson);
            }
        } catch (Exception e) {
            Log.w(TAG, "not an event: " + event);
            return;
        }
        boolean full;
        synchronized (this) {
            queue.add(eventJson);
            // The size is checked inside the lock so the add and the test agree; with threshold
            // 10, the 10th and each later event ask for an upload until one drains the queue.
            full = queue.size() >= eventThreshold;
        }
        if (debugMode) {
            Log.d(TAG, product + " event: " + eventJson);
        }
        // Before start there is no worker, so the event waits in the queue; the upload runs on the
        // worker thread, in turn with the timed ticks.
        if (full && worker != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            });
        }
    }

    private void upload() {
        List<JSONObject> batch;
        synchronized (this) {
            if (queue.isEmpty() || TextUtils.isEmpty(eventServerUrl)) {
                return;
            }
            // The batch is copied and the queue emptied under the lock, so events sent during the
            // POST go into the emptied queue and are neither lost nor sent twice.
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        try {
            JSONObject body = new JSONObject();
            body.put("app_id", appId);
            body.put("uid", uid);
            body.put("sdk_version", sdkVersion);
            body.put("product", product.name());
            body.put("events", new JSONArray(batch));
            post(encrypt(body.toString()));
        } catch (Exception e) {
            Log.w(TAG, "upload failed, events kept: " + e);
            synchronized (this) {
                // Failed events go back at index 0, ahead of those that arrived meanwhile, keeping
                // arrival order; nothing limits the queue's size across repeated failures.
                queue.addAll(0, batch);
            }
        }
    }

    private String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and iv are the UTF-8 bytes of the strings, so the key must be 16, 24 or 32 bytes and
        // the iv 16, or init throws and the upload keeps its events.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesEncryptKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(aesEncryptIv.getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private void post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(eventServerUrl).openConnection();
        try {
            // Both timeouts are 15 s; a timeout throws out of post and sends the batch back to the
            // queue.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any non-2xx status becomes an exception, so upload treats it like a network error
            // and requeues the batch.
            if (code < 200 || code >= 300) {
                throw new java.io.IOException("HTTP " + code);
            }
        } finally {
            // Disconnect runs in finally, on success and on failure alike.
            connection.disconnect();
        }
    }

    public IPrivacyData getPrivacyData() {
        return privacyData;
    }

    public String getUid() {
        return uid;
    }

    public void setEventCallback(EventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAesEncryptKey(String aesEncryptKey) {
        this.aesEncryptKey = aesEncryptKey;
    }

    public void setAesEncryptIv(String aesEncryptIv) {
        this.aesEncryptIv = aesEncryptIv;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setEventServerUrl(String eventServerUrl) {
        this.eventServerUrl = eventServerUrl;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setEventInterval(int eventInterval) {
        this.eventInterval = eventInterval;
    }

    public void setEventThreshold(int eventThreshold) {
        this.eventThreshold = eventThreshold;
    }
}
