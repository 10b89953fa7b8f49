/*
 * Opens one HttpURLConnection per call and sends the headers, plus a UTF-8 body for POST. It then
 * reads the whole 2xx reply as UTF-8 text. onSuccess gets that text, and only after the connection
 * is closed; any other status or an exception goes to onFail with the status, or -1. get and both
 * post variants just fill in the method and body for sendRequest.
 */
package com.prirato.base.roxhttp;

import android.text.TextUtils;

import com.prirato.base.manager.RoxCore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking JSON requests over HttpURLConnection, made on the caller's thread (the callers run on
 * {@link ThreadManager}). An address without a scheme is taken relative to the server URL that
 * the app passed to PriraTo.init.
 */
public class JsonRequestHelper {
    /**
     * The timeout applies to both connecting and reading, so a stalled server fails a call after
     * about 15 s in either phase.
     */
    private static final int TIMEOUT_MS = 15000;

    public interface OnRequestListener {
        void onSuccess(String response);

        void onFail(int errorCode);
    }

    public static void get(String url, Map<String, String> headers, OnRequestListener listener) {
        sendRequest(url, JsonRequest.RequestHelper.Method.GET, headers, null, listener);
    }

    public static void post(String url, Map<String, String> headers, OnRequestListener listener) {
        // This still sends a body, an empty one, because POST always enables output.
        sendRequest(url, JsonRequest.RequestHelper.Method.POST, headers, "", listener);
    }

    public static void post(String url, Map<String, String> headers, String body, OnRequestListener listener) {
        sendRequest(url, JsonRequest.RequestHelper.Method.POST, headers, body, listener);
    }

    public static void sendRequest(String url, JsonRequest.RequestHelper.Method method, Map<String, String> headers,
                                   String body, OnRequestListener listener) {
        HttpURLConnection connection = null;
        // The code stays -1 until a status is read, so a failure before the reply, such as a bad
        // URL or a timeout, reaches onFail as -1. An error while reading a 2xx body reports that
        // status instead.
        int code = -1;
        String response;
        try {
            connection = (HttpURLConnection) resolve(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (method == JsonRequest.RequestHelper.Method.POST) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            // Non-2xx statuses fail without reading the error body; for example, a 404 reaches
            // onFail(404).
            if (code < 200 || code >= 300) {
                listener.onFail(code);
                return;
            }
            response = read(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(code);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This call is outside the try, so an exception thrown by the listener propagates to the
        // caller instead of becoming onFail.
        listener.onSuccess(response);
    }

    private static URL resolve(String url) throws java.net.MalformedURLException {
        String base = RoxCore.getInstance().serverUrl;
        if (!TextUtils.isEmpty(base) && (url == null || !url.contains("://"))) {
            return new URL(new URL(base), url == null ? "" : url);
        }
        return new URL(url);
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
