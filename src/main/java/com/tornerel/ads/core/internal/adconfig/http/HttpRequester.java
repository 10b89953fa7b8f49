/*
 * Runs each POST on a shared thread pool, so post returns at once and the callback runs on a
 * worker thread, not the caller's. The worker opens the connection, sets the timeouts and headers,
 * writes the body and checks for status 200. It then reads the reply as UTF-8 text and reports
 * through onSuccess or onFail. The connection is disconnected before onSuccess is called.
 */
package com.tornerel.ads.core.internal.adconfig.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * POSTs a body on a worker thread and calls back with the reply's text (un-gzipped where the
 * server gzipped it), or with the HTTP status (-1 where there is none).
 */
public class HttpRequester {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent posts don't
     * queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface HttpCallback {
        void onSuccess(String body);

        void onFail(int statusCode);
    }

    public static void post(final String url, final Map<String, String> headers, final byte[] body, final int timeoutSec,
                            final HttpCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 until a response code is read, so failures before the reply, such as a
                // bad URL, a connect timeout or a write error, reach onFail as -1.
                int code = -1;
                String text;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Seconds become milliseconds for both timeouts, so 10 gives 10000 ms each. A
                    // value of 0 means HttpURLConnection waits without limit.
                    connection.setConnectTimeout(timeoutSec * 1000);
                    connection.setReadTimeout(timeoutSec * 1000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    try (OutputStream out = connection.getOutputStream()) {
                        // A null body is sent as zero bytes, so the POST still writes its output
                        // stream.
                        out.write(body == null ? new byte[0] : body);
                    }
                    code = connection.getResponseCode();
                    // Any status other than 200 counts as a failure with that status, including
                    // other 2xx codes such as 204.
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.onFail(code);
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    // The stream is wrapped only when the server declares gzip. A missing
                    // Content-Encoding header is null, which equalsIgnoreCase treats as no match.
                    if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                        in = new GZIPInputStream(in);
                    }
                    text = read(in);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(code);
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Runs after the finally block has disconnected, which is fine because the text
                // has already been read in full.
                callback.onSuccess(text);
            }
        });
    }

    /**
     * Reads to end of stream and decodes the bytes as UTF-8. The try-with-resources closes the
     * given stream, including any gzip wrapper.
     */
    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
