/*
 * Opens the URL from the intent extras in a fresh web view set up by SceneUtils, using the title
 * extra as the Activity title.
 */
package com.prirato.sdk.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirato.sdk.core.util.SceneUtils;

/** A plain in-app browser for the links a page opens. */
public class WebOpenActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebOpenActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title);
        // Needed when started from a context that is not an Activity, which has no task of its
        // own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = new WebView(this);
        SceneUtils.setupWebView(this, webView);
        // Setting a plain WebViewClient makes the web view load followed links itself, instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
