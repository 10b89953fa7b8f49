/*
 * Wraps the platform WebView so that its navigation, loading, history, cache, client-setting,
 * scrolling and touch calls do not let failures escape. Each override forwards to the superclass
 * inside a try block that catches Throwable, not just Exception, so Errors raised inside the
 * platform call are swallowed too. The failure is printed and a fixed fallback value is returned
 * instead. Both constructors first pass the context through createCompatContext. getOriginalUrl
 * also rewrites a data:text/html original URL, and loadUrl(String) logs each URL before loading
 * it.
 */
package com.prirato.sdk.core.webview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirato.sdk.core.common.Logger;

import java.util.Map;

public class TxWebView extends WebView {

    // On API 21 and 22 the WebView is created with a fresh configuration context.
    public static Context createCompatContext(Context context) {
        // The range is inclusive of LOLLIPOP and exclusive of M. On those levels getContext() on
        // this view returns the newly created configuration context, not the one the caller passed
        // in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            context = context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    @SuppressWarnings("deprecation")
    public TxWebView(Context context) {
        super(createCompatContext(context));
    }

    public TxWebView(Context context, AttributeSet attrs, int defStyle) {
        super(createCompatContext(context), attrs, defStyle);
        // Focus is asked for twice, first with the default direction and then with FOCUS_DOWN. The
        // boolean results are not checked, so a refused request is silently ignored.
        requestFocus();
        requestFocus(View.FOCUS_DOWN);
        // 开启webView支持
        setEnabled(true);
    }

    @Override
    public boolean canGoBack() {
        // Returning false on failure makes callers treat the back history as empty, so they skip
        // goBack and take their own path.
        try {
            return super.canGoBack();
        } catch(Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        try {
            return super.canGoBackOrForward(steps);
        } catch(Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean canGoForward() {
        try {
            return super.canGoForward();
        } catch(Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        try {
            super.clearCache(includeDiskFiles);
        } catch (Throwable t){
            t.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void clearFormData() {
        try {
            super.clearFormData();
        } catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public void clearHistory() {
        try {
            super.clearHistory();
        } catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public void computeScroll() {
        try {
            super.computeScroll();
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public int getContentHeight() {
        // On failure 1 is returned rather than 0, so a caller that divides by the content height
        // never divides by zero through this path.
        try {
            return super.getContentHeight();
        }catch (Throwable t){
            t.printStackTrace();
        }
        return 1;
    }

    @Override
    public String getOriginalUrl() {
        try {
            // Both super calls sit inside the try, so a failure in either one yields null, the
            // same value the platform gives when nothing is loaded.
            String originUrl = super.getOriginalUrl();

            // A data:text/html original url is reported as the current file:// url instead.
            if (originUrl != null
                    && originUrl.startsWith("data:text/html")) {
                String url = super.getUrl();
                if (null != url && url.startsWith("file://")) {
                    return url;
                }
            }

            return originUrl;
        }catch (Throwable t){
            t.printStackTrace();
            return null;
        }

    }

    @Override
    public int getProgress() {
        try {
            // On failure 100 is reported, so a progress indicator driven by this value reads as
            // finished rather than stuck.
            return super.getProgress();
        }catch (Throwable t){
            t.printStackTrace();
        }

        return 100;
    }

    @Override
    public String getUrl() {
        try {
            return super.getUrl();
        }catch (Throwable t){
            t.printStackTrace();
        }

        return null;

    }

    @Override
    public void goBack() {
        try {
            super.goBack();
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public void goBackOrForward(int steps) {
        try {
            super.goBackOrForward(steps);
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public void goForward() {
        try {
            super.goForward();
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        try {
            super.loadData(data, mimeType, encoding);
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        try {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }catch (Throwable t){
            t.printStackTrace();
        }


    }

    @Override
    public void loadUrl(String url) {
        try {

            // The log call is inside the try, so if logging fails the page load is skipped as well
            // and the failure is only printed.
            Logger.logDebug("TxWebView", "load url is " + url);
            super.loadUrl(url);
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        try {
            // Unlike the one-argument overload, this one does not log the URL.
            super.loadUrl(url, additionalHttpHeaders);
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Returning false on failure tells the dispatcher that the event was not consumed, so
            // it can go on to parent views.
            return super.onTouchEvent(event);
        }catch (Throwable t){
            t.printStackTrace();
        }

        return false;
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        try {
            super.postUrl(url, postData);
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public void reload() {
        try {
            super.reload();
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public void setBackgroundColor(int color) {
        try {
            super.setBackgroundColor(color);
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        try {
            // If setting the listener fails, any earlier listener stays attached and the caller is
            // not told.
            super.setDownloadListener(listener);
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    @SuppressWarnings("deprecation")
    public void setLayerType(int layerType, Paint paint) {
        try {
            super.setLayerType(layerType, paint);
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void setNetworkAvailable(boolean networkUp) {
        try {
            super.setNetworkAvailable(networkUp);
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        try {
            super.setWebChromeClient(client);
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        try {
            // If this fails, the previously set client keeps receiving page callbacks and the
            // caller gets no signal.
            super.setWebViewClient(client);
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public void stopLoading() {
        try {
            super.stopLoading();
        }catch (Throwable t){
            t.printStackTrace();
        }

    }
}
