/*
 * Static helpers for scenes, with no state of their own beyond a time pattern. buildReportParams
 * makes the base map that the two report methods extend with the caller's params before they send
 * an event, and buildSignParams signs params for a request. The rest set up web views, fetch
 * bitmaps, name cache files, convert units and times, read device and app facts, and open links.
 */
package com.prirato.sdk.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prirato.base.PriraTo;
import com.prirato.base.event.IntStat;
import com.prirato.base.internal.DeviceUtils;
import com.prirato.base.manager.HashHelper;
import com.prirato.sdk.core.model.ActivityInfo;
import com.tornerel.ads.core.internal.utils.MacAddressUtil;
import com.tornerel.ads.core.internal.utils.NetworkUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** The scene SDK's helpers: report params, web view setup, images, device facts and links. */
public class SceneUtils {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The params every scene event carries: the entry, the activity and the user. */
    public static HashMap<String, Object> buildReportParams(String entryId, ActivityInfo info) {
        HashMap<String, Object> params = new HashMap<>();
        // A null entry id, activity, activity id or user id each becomes an empty string, so no
        // value in the map is null.
        params.put("entry_id", entryId == null ? "" : entryId);
        params.put("activity_id", info == null || info.id == null ? "" : info.id);
        params.put("user_id", PriraTo.getUserId() == null ? "" : PriraTo.getUserId());
        return params;
    }

    public static void reportSuccess(String entryId, ActivityInfo info, HashMap<String, Object> params) {
        HashMap<String, Object> data = buildReportParams(entryId, info);
        // The caller's params go in last, so a caller key such as entry_id replaces the base
        // value.
        data.putAll(params);
        IntStat.reportEvent(1020, "ox_sdk_fission_info_success", "", data);
    }

    public static void reportFailure(String entryId, ActivityInfo info, HashMap<String, Object> params) {
        HashMap<String, Object> data = buildReportParams(entryId, info);
        data.putAll(params);
        IntStat.reportEvent(1021, "ox_sdk_fission_info_failed", "", data);
    }

    /** The params with the entry's key and their MD5 sign over the sorted params and the key. */
    public static Map<String, Object> buildSignParams(Context context, HashMap<String, Object> params, String key) {
        // The TreeMap sorts the keys, so the signed text is the same whatever order the params
        // came in.
        TreeMap<String, Object> signed = new TreeMap<>(params);
        signed.put("timestamp", System.currentTimeMillis());
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> param : signed.entrySet()) {
            // Every pair ends with '&' and the key follows the last one: a=1 and b=2 with
            // timestamp T and key K give a=1&b=2&timestamp=T&K.
            text.append(param.getKey()).append('=').append(param.getValue()).append('&');
        }
        // The sign is added after the text is built, so it is not part of what it hashes; a null
        // key appends nothing.
        signed.put("sign", HashHelper.hash(text.append(key == null ? "" : key).toString()));
        return signed;
    }

    public static void setupWebView(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Lets the page start media without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /** The image at the URL, downloaded on this thread; null where it can't be had. */
    public static Bitmap loadBitmap(String url) {
        // A null or empty URL returns null without opening a connection.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream gives null for data it cannot decode, and network and HTTP errors
                // land in the catch and also give null.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Where a page file downloaded for the web view is kept: the cache dir, by the URL's MD5 and its path's extension. */
    public static String getLocalFilePath(Context context, String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // With no extension the name is the hash alone; a path ending in .js gives the hash plus
        // .js.
        String name = HashHelper.hash(url) + (extension.isEmpty() ? "" : "." + extension);
        // This only builds the path under the cache dir's prirato_h5 folder and does not create
        // the folder or the file.
        return new File(new File(context.getCacheDir(), "prirato_h5"), name).getAbsolutePath();
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A floating entry's position by its number: 0 top left … 8 bottom right, row by row. */
    public static String describePosition(int position) {
        String[] names = {"top left", "top", "top right", "left", "center", "right", "bottom left", "bottom", "bottom right"};
        // A number outside 0 to 8 gives text such as position 9 instead of failing.
        return position >= 0 && position < names.length ? names[position] : "position " + position;
    }

    /** A time as the server gives it, in "yyyy-MM-dd HH:mm:ss" (milliseconds are turned into it). */
    public static String parseTime(String time) {
        // A value that is empty or has any non-digit is returned unchanged.
        if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
            return time;
        }
        // The digits are read as epoch milliseconds and formatted in the default time zone; too
        // many digits for a long throw NumberFormatException.
        return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(Long.parseLong(time));
    }

    public static String getAppVersionName(Context context) {
        return DeviceUtils.getAppVersionName(context);
    }

    public static int getAppVersionCode(Context context) {
        return DeviceUtils.getAppVersionCode(context);
    }

    public static int getConnectionType(Context context) {
        return NetworkUtil.getConnectionType(context);
    }

    /** 0 portrait, 1 landscape. */
    public static int getOrientation(Context context) {
        // Every orientation other than landscape, including undefined, gives 0.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getInstaller(Context context) {
        try {
            // No recorded installer and any exception both give an empty string.
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        return MacAddressUtil.getMacAddress(context);
    }

    /** Opens a link with the app that takes it. */
    public static void openLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The new-task flag lets a non-Activity context start it; if no app handles the link,
        // startActivity throws and nothing here catches it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
