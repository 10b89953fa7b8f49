/*
 * Runs one HTTP GET per call on its own thread and calls the ResponseHandler on that thread, not
 * the caller's. A 2xx status passes the body to onSuccess, and any other status passes the status
 * and the error body to onFailure. An exception passes the last status read, or -1, with a null
 * body. Once the connection is opened, it is disconnected in every case.
 */
package we.studio.embed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous HTTP GET on a worker thread.
 */
class EmbedClient {
    /**
     * Applied separately to connecting and to reading.
     */
    private static final int TIMEOUT_MS = 15000;

    static void get(final String url, final ResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                // Stays -1 when the failure comes before a status is read, such as a malformed URL
                // or a refused connection.
                int code = -1;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    code = connection.getResponseCode();
                    boolean ok = code >= 200 && code < 300;
                    // For a non-2xx status the body comes from getErrorStream, which may be null;
                    // read turns that into an empty body.
                    InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
                    String body = read(in);
                    if (ok) {
                        handler.onSuccess(body);
                    } else {
                        handler.onFailure(code, body, null);
                    }
                } catch (Exception e) {
                    handler.onFailure(code, null, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "embed-client").start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        // try-with-resources closes the stream even when a read fails, and does so before
        // disconnect runs.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        }
    }

    abstract static class ResponseHandler {
        void onSuccess(String json) {
        }

        /**
         * The default only logs, so a handler overrides just the outcomes it cares about.
         */
        void onFailure(int statusCode, String responseString, Throwable throwable) {
            EmbedLog.w("request failed: " + statusCode + " " + responseString + " " + throwable);
        }
    }
}
