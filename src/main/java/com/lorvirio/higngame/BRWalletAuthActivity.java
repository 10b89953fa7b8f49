/*
 * Shows a wallet web page in a WebView and turns the page's JavaScript call into a wallet bind
 * request. start launches the activity with a type extra, and onCreate reads that extra and loads
 * either the authentication page (type 0) or the site root. The page calls bindSuc through the
 * "PWA" JavaScript bridge. The uuid reaches ROXUser.bindWallet only while the last started page is
 * an https page on the wallet host, and the outcome goes to the static WalletBindCallback. That
 * callback is shared by every instance, so setWalletBindCallback has to be called before the page
 * reports a bind.
 */
package com.lorvirio.higngame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirato.base.CommonCallback;
import com.prirato.base.ROXUser;

public class BRWalletAuthActivity extends Activity {
    private static String KEY_TYPE = "type";
    /**
     * Static, so it outlives any one activity and is read by whichever instance receives the bind
     * result. It stays null until setWalletBindCallback is called.
     */
    private static WalletBindCallback mBindCallback;
    private ImageView mClose;
    private ImageView mBack;
    private TextView mTitleView;
    private WebView mWebView;
    private int mType;
    /**
     * Volatile because onPageStarted writes it on the UI thread, while the JavaScript bridge
     * methods read it on a WebView background thread.
     */
    private volatile String mPageUrl;
    private String TAG = "H5LoadingActivity";

    /**
     * Any type other than 0 loads the site root instead of the authentication page. NEW_TASK lets
     * a non-Activity context start the activity. Below Android Q, CLEAR_TOP is also set, which
     * closes activities above an existing instance in the task.
     */
    public static void start(Context context, int type) {
        Log.d("LMW:","走到了start");
        Intent intent = new Intent(context, BRWalletAuthActivity.class);
        intent.putExtra(KEY_TYPE, type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    public static void setWalletBindCallback(WalletBindCallback callback) {
        mBindCallback = callback;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_br_wallet_auth);
        getIntentType();
        initView();
    }


    private void getIntentType() {
        // A missing extra defaults to 0, which selects the authentication page.
        mType = getIntent().getIntExtra(KEY_TYPE, 0);
    }

    private void initView() {
        mBack = findViewById(R.id.wallet_h5_author_webview_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back through page history first and closes only when none is left. History
                // is cleared during setup before the first load, so the first loaded page has
                // nothing to go back to.
                if(mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        mClose = findViewById(R.id.wallet_h5_author_webview_colse);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTitleView = findViewById(R.id.rich_ox_webview_title);
        initWebView() ;
    }

    private void initWebView() {
        Log.d(TAG,"init url");
        mWebView = findViewById(R.id.wallet_h5_author_webview);
        initWebViewInner();
        Log.d(TAG,"load url");
        if(mType == 0){
            mWebView.loadUrl("https://wallet.pagsmile.com/authenticationYS");
        }else{
            mWebView.loadUrl("https://wallet.pagsmile.com/");
        }
    }

    private void initWebViewInner() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the page being loaded, so isWalletPage checks the current page rather
                // than the one that loaded first.
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });
        if (settings != null) {
            //支持js
            settings.setJavaScriptEnabled(true);
            //支持js打开新窗口，有些是window.open 实现的
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            //启用webview自带数据库存储
            settings.setDatabaseEnabled(true);
            //启用H5自带应用缓存
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 适当地放缩内容
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setLightTouchEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //禁止访问content URL
                settings.setAllowContentAccess(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
//设置是否允许file URL中的js访问其他文件内容
                settings.setAllowFileAccessFromFileURLs(false);
//设置是否允许通过文件(file)URL带来的跨域请求(Cross - Origin Requests)
                settings.setAllowUniversalAccessFromFileURLs(false);
            }
            //启用加载插件
            settings.setPluginState(WebSettings.PluginState.ON);
            // 5.0+开始允许HTTP和HTTPS混合使用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 兼容HTTP和HTTPS混合模式
            }
            settings.setSupportZoom(true); // 支持缩放
            settings.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
            settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            settings.setUseWideViewPort(true); // 使用宽视口
            settings.setDomStorageEnabled(true);// 设置DOM Storage缓存

            //设置是否允许访问文件数据。请注意，这并不影响是否允许访问在asset目录下的文件或者资源。
            settings.setAllowFileAccess(true);
        }
//注册js接口，js可以调用本地的方法
        mWebView.addJavascriptInterface(this, "PWA");
//隐藏横向滚动条
        mWebView.setHorizontalScrollbarOverlay(false);
        mWebView.setHorizontalScrollBarEnabled(false);
//隐藏纵向滚动条
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setVerticalScrollBarEnabled(false);
//清除缓存
        mWebView.clearCache(true);
//清除历史记录
        mWebView.clearHistory();
//设置透明背景色
        mWebView.setBackgroundColor(Color.TRANSPARENT);
//滚动条覆盖在内容区域内
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * Returns true only for an https URL whose host equals the wallet host, ignoring case. The
     * same host over http, a subdomain of it, or no page started yet (null) all give false.
     */
    private boolean isWalletPage() {
        String url = mPageUrl;
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "wallet.pagsmile.com".equalsIgnoreCase(uri.getHost());
    }

    @JavascriptInterface
    public void bindSuc(String uuid) {
        Log.d(TAG, "bindSuc: uuid = " + uuid);
        // Calls from any other page are dropped silently, and no callback is made.
        if (!isWalletPage()) {
            return;
        }

        // The first argument "ps" is passed as given; the uuid comes straight from the page.
        ROXUser.bindWallet("ps", uuid, new CommonCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean bound) {
                Log.d(TAG,"bind wallet  : " + bound);
                if(mBindCallback != null) {
                    mBindCallback.onSuccess();
                }
                // Finishes whether or not a callback is registered.
                finish();
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.d(TAG,"the code is: " + code + " msg : " + msg);
                // Unlike onSuccess, this path finishes the activity only when a callback is
                // registered; otherwise the activity stays open on the wallet page.
                if(mBindCallback != null) {
                    mBindCallback.onFailed(code,msg);
                    finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void bindFail(String msg) {
        // Only logs the message: no callback runs and the activity stays open.
        Log.d(TAG, "bindFail: str = " + msg);

    }
}
