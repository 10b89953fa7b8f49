/*
 * Reads bridge URIs from a page in a WebView and turns the page's queued calls into Android
 * messages. A "dispatch_message" URI makes it run the page's queue-fetch script. The page answers
 * with a "private/setresult/" URI whose Base64 payload holds a JSON array of calls. Each call
 * becomes a BridgeContext posted as message 4096 to the MessageHandler. The WebView is held only
 * weakly, so the bridge does not keep it alive.
 */
package com.prirato.sdk.core.webbridge;

import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.prirato.sdk.core.common.ExecutorProvider;
import com.prirato.sdk.core.common.MessageHandler;
import com.prirato.sdk.core.task.TaskExecutor;
import com.prirato.sdk.core.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsBridge {

    /**
     * Hosts accepted by dispatchUri; the map is static, so every bridge instance shares it.
     */
    public static final Map<String, Boolean> ALLOWED_HOSTS = new ConcurrentHashMap<>();

    public WeakReference<WebView> webViewRef;
    public MessageHandler messageHandler;

    /**
     * The lock is static, so script runs from every bridge instance are serialised.
     */
    public static Object LOCK = new Object[0];

    static {
        ALLOWED_HOSTS.put("dispatch_message", true);
        ALLOWED_HOSTS.put("private", true);
    }

    public JsBridge(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public JsBridge setWebView(WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
        return this;
    }

    /**
     * Handles a bridge URI sent by the page: either asks the page for its message queue
     * or parses the returned queue and forwards each entry to the message handler.
     *
     * @param uri the URI requested by the page
     * @throws BridgeHandler.BridgeException if the URI does not match or cannot be handled
     */
    public void dispatchUri(Uri uri) throws BridgeHandler.BridgeException {
        if ((uri == null || !"tornerel://".startsWith(uri.getScheme())) || !ALLOWED_HOSTS.containsKey(uri.getHost())) {
            throw new BridgeHandler.BridgeException("Not match schema URI: " + uri);
        }

        String host = uri.getHost();

        if ("dispatch_message".equals(host)
                || "private".equals(host)) {

            String uriString = uri.toString();

            if (uriString.startsWith("tornerel://")) {
                // Only this exact URI, with its trailing slash, asks for the queue; other
                // dispatch_message forms do nothing.
                if (uriString.equals("tornerel://dispatch_message/")) {
                    WebView webView = webViewRef != null ? webViewRef.get() : null;

                    if (webView == null) {
                        // The WebView has been garbage collected, so there is nowhere to run the
                        // script.
                        throw new BridgeHandler.BridgeException("Oops!!! Weak reference WebView has been released.");
                    }

                    final String invocation = StringUtils.concat("javascript:TaurusXJSBridge.", "_fetchQueue()");

                    Runnable task = () -> runJavascript(webView, invocation);

                    TaskExecutor executor = ExecutorProvider.taskExecutor;

                    // The script runs on the executor's thread: inline when the caller is already
                    // on it, otherwise posted.
                    if (executor.isCurrentThread()) {
                        task.run();
                    } else {
                        executor.post(task);
                    }
                } else if (uriString.startsWith("tornerel://private/setresult/")) {

                    // 29 is the length of "tornerel://private/setresult/"
                    int index = uriString.indexOf('&', 29);

                    // The search starts at 29, so index is either -1 or at least 29. For example,
                    // a URI ending in "setresult/SCENE_FETCHQUEUE&XYZ" gives methodId
                    // "SCENE_FETCHQUEUE" and data "XYZ".
                    if (index > 0) {
                        //js传过来的methodId 即调用js存储的方法名
                        String methodId = uriString.substring(29, index);

                        //js传过来的base64数据
                        String base64Data = uriString.substring(index + 1);

                        // Any other methodId, or an empty payload, is ignored without error.
                        if (methodId.equals("SCENE_FETCHQUEUE") && !TextUtils.isEmpty(base64Data)) {
                            try {
                                JSONArray array = new JSONArray(new String(Base64.decode(base64Data, Base64.NO_WRAP)));

                                for (int i = 0; i < array.length(); ++i) {
                                    JSONObject object = array.optJSONObject(i);
                                    // Array items that are not JSON objects are skipped. methodId,
                                    // callbackId, msgType and ts are required, while params may be
                                    // absent.
                                    if (object != null) {
                                        BridgeContext context = new BridgeContext(object.getInt("methodId"),
                                                object.getString("callbackId"),
                                                object.getString("msgType"),
                                                object.getLong("ts"),
                                                object.optJSONObject("params"));

                                        // The message is handed to dispatchMessage of the callback
                                        // that built the MessageHandler, which reads the context
                                        // back from msg.obj.
                                        Message msg = Message.obtain(messageHandler, 4096, context);

                                        msg.sendToTarget();
                                    }

                                }
                            } catch (Throwable e) {
                                // A missing field or a bad payload stops the loop, but entries
                                // already sent stay queued for the handler.
                                throw new BridgeHandler.BridgeException("dispatchNativeCallback error", e);
                            }

                        }
                    }
                }
            }

        }
    }

    public final void runJavascript(WebView webView, String value) {
        // From KitKat on, evaluateJavascript is used; earlier versions fall back to loadUrl.
        synchronized (LOCK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(value, null);
            } else {
                webView.loadUrl("javascript:" + value);
            }
        }
    }

}
