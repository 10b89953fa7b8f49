/*
 * Handles every navigation itself instead of letting the WebView load it. Each URL goes to a
 * UrlHandler with the default actions, and on success the registered click listener is called.
 * Failures are ignored.
 */
package com.tornerel.ads.core.internal.creative.web;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.tornerel.ads.core.api.utils.LogUtil;

public class CreativeWebViewClient extends WebViewClient {
  private final Context context;
  private final String tag = "HtmlWebViewClient";
  private View.OnClickListener clickListener;

  CreativeWebViewClient(Context context) {
    this.context = context;
  }

  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    LogUtil.d(tag,"onPageFinished");
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView webView, String url) {
    LogUtil.d("Creative","shouldOverrideUrlLoading: " + url);
    // A new handler is built for each navigation, so its handled flag starts false and each URL
    // reports success once.
    UrlHandler urlHandler = new UrlHandler.Builder()
        .setActions(UrlHandler.DEFAULT_ACTIONS)
        .setListener(new UrlHandler.UrlHandlingListener() {
          @Override public void urlHandlingSucceeded(@NonNull String url, @NonNull UrlAction action) {

            if (null != clickListener) {
              // onClick receives null, so a listener here must not use its view argument.
              clickListener.onClick(null);
            }
          }

          @Override public void urlHandlingFailed(@NonNull String url, @NonNull UrlAction lastFailedUrlAction) {

          }
        })
        .build();
    urlHandler.handleUrl(context, url);
    // Returning true cancels the WebView's own load whether or not handling succeeded.
    return true;
  }
}
