/*
 * Serves SDK web pages. Links with a custom scheme go to the JS bridge, and css, js, png and html
 * resources that have a local copy are served from it instead of the network. When reporting is
 * on, page start, each resource load and page finish are reported as stat events. The bridge
 * supplies both the dispatch target and the reportKey and activityInfo used to build every report.
 * The error callbacks and the request-based intercept only defer to the base class.
 */
package com.prirato.sdk.core.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirato.base.event.IntStat;
import com.prirato.sdk.core.manager.SdkManager;
import com.prirato.sdk.core.util.SceneUtils;
import com.prirato.sdk.core.jsbridge.JsHandlerImpl;
import com.prirato.sdk.core.common.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class LocalResourceWebViewClient extends WebViewClient {

    /**
     * Must be non-null, because URL dispatch and every report read from it.
     */
    public JsHandlerImpl jsBridge;

    public LocalResourceWebViewClient(Context context, JsHandlerImpl jsBridge) {
        this.jsBridge = jsBridge;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The base implementation forwards to the url-string overload below, which is where local
        // files are served.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.logDebug("TxWebViewClient","should override url loading :" + url);
        Uri uri = Uri.parse(url);
        Logger.logDebug("TxWebViewClient","the url is " + url);
        // The scheme match ignores case; such URLs go to the bridge, and returning true stops the
        // WebView from navigating to them.
        if ("tornerel".equalsIgnoreCase(uri.getScheme())) {
            jsBridge.dispatchUri(uri);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Logger.logDebug("TxWebViewClient","load resource :"+ url);
        if (SdkManager.getInstance().reportEnabled) {
            HashMap<String, Object> para = SceneUtils.buildReportParams(jsBridge.reportKey, jsBridge.activityInfo);
            String[] list = url.split("/");
            if (list.length > 0) {
                para.put("value", list[list.length - 1]);
                Logger.logDebug("TxWebViewClient", "the last part " + list[list.length - 1]);
            }
            // Event ids 1018, 1019 and 1020 mark page start, each resource and page finish within
            // this client.
            IntStat.reportEvent(1019, "ox_sdk_pageview_process_filetype_end", "", para);
        }

        super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    // Serves the request from a locally cached file when one exists for a known type
    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Maps the URL to a path in local storage; the cached file is used only if it exists and
        // its name ends in one of the four known suffixes.
        String file_name = SceneUtils.getLocalFilePath(view.getContext(), url);
        File inputFile = new File(file_name);
        if (inputFile.exists()) {
            Logger.logDebug("TxWebViewClient", "will Intercept Request " + url);
            String mime_type = null;
            if (file_name.endsWith("css")) {
                mime_type = "text/css";
            } else if (file_name.endsWith("js")) {
                mime_type = "text/javascript";
            } else if (file_name.endsWith("png")) {
                mime_type = "image/png";
            } else if (file_name.endsWith("html") || file_name.endsWith("htm")) {
                mime_type = "text/html";
            }
            // Files with any other suffix load normally through the base class, even though a
            // local copy exists.
            if (mime_type == null) {
                return super.shouldInterceptRequest(view, url);
            }
            try {
                FileInputStream inputStream = new FileInputStream(inputFile);
                // The same utf-8 encoding is declared for every type. If opening the file fails,
                // control falls through to the base-class call at the end.
                return new WebResourceResponse(mime_type, "utf-8", inputStream);
            } catch (Exception e) {
                Logger.logDebug("TxWebViewClient", "generate local input stream error");
                e.printStackTrace();
            } catch (Error e) {
                Logger.logDebug("TxWebViewClient", "generate local input stream error");
                e.printStackTrace();
            }
        } else {
            Logger.logDebug("TxWebViewClient", "file not exits");
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.logDebug("TxWebViewClient","on page finished :"+ url);
        // Automatic image loading is forced on once any page finishes, whatever it was set to
        // while the page loaded.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }

        if (SdkManager.getInstance().reportEnabled) {
            IntStat.reportEvent(1020, "ox_sdk_pageview_end", "",SceneUtils.buildReportParams(jsBridge.reportKey, jsBridge.activityInfo));
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.logDebug("TxWebViewClient","on page started :"+ url);
        if (SdkManager.getInstance().reportEnabled) {
            IntStat.reportEvent(1018, "ox_sdk_pageview_start", "", SceneUtils.buildReportParams(jsBridge.reportKey, jsBridge.activityInfo));
        }
        super.onPageStarted(view, url, favicon);
    }
}
