package com.prirato.sdk.core.jsbridge;

import android.webkit.WebView;

import com.prirato.sdk.core.webbridge.JsCallMessage;

/** Hands a reply to the page's bridge (TaurusXJSBridge._handleMessageFromNative) in its web view. */
abstract class ReplyRunnable implements Runnable {
    private final WebView webView;
    private final JsCallMessage message;

    ReplyRunnable(WebView webView, JsCallMessage message) {
        this.webView = webView;
        this.message = message;
    }

    @Override
    public void run() {
        webView.loadUrl("javascript:window.TaurusXJSBridge._handleMessageFromNative(" + message + ")");
    }
}
