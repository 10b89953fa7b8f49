/*
 * Base for objects that receive native calls from page script, wiring a JsBridge to a WebView. It
 * also sets up a MessageHandler that calls back into this class. URIs from the page go in through
 * dispatchUri. Each call the bridge decodes comes back as message 4096 carrying a BridgeContext,
 * which is passed to the subclass's onNativeCall.
 */
package com.prirato.sdk.core.webbridge;

import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;

import com.prirato.sdk.core.common.MessageHandler;

public abstract class BridgeHandler implements MessageHandler.Callback {

    public JsBridge bridge;

    public BridgeHandler(WebView webView) {
        bridge = new JsBridge(new MessageHandler(this));
        bridge.setWebView(webView);
    }

    /**
     * Unmatched or malformed URIs are only printed, so callers never see the BridgeException.
     */
    public void dispatchUri(Uri uri) {
        try {
            bridge.dispatchUri(uri);
        } catch (BridgeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 4096:
                BridgeContext context = (BridgeContext) msg.obj;
                try {
                    onNativeCall(context);
                } catch (Throwable e) {
                    new BridgeException("handleMessage error", e).printStackTrace();
                }
                break;
        }
    }

    public abstract boolean onNativeCall(BridgeContext context) throws Throwable;

    public static class BridgeException extends Exception {

        public BridgeException(final String msg) {
            super(msg);
        }

        public BridgeException(final String msg, final Throwable cause) {
            super(msg, cause);
        }

    }
}
