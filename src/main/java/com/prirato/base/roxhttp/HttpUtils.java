package com.prirato.base.roxhttp;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    public static HashMap<String, String> generatePriraToHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        return header;
    }

    public static HashMap<String, String> generatePriraToPostHeader() {
        HashMap<String, String> header = generatePriraToHeader();
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }

    /**
     * A page's HTTP request: a GET (method 0) with the params in the query, or a POST of the
     * params as JSON; the listener hears the answer. Runs on the caller's thread.
     */
    public static void sendNetworkRequest(Context context, String host, int method, JSONObject params, int serverType,
                                          JsonRequestHelper.OnRequestListener listener) {
        if (method == 0) {
            Map<String, Object> query = new HashMap<>();
            if (params != null) {
                for (java.util.Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    query.put(key, params.opt(key));
                }
            }
            JsonRequestHelper.get(generateGetUrl(host, null, query), generatePriraToHeader(), listener);
        } else {
            JsonRequestHelper.post(host, generatePriraToPostHeader(), params == null ? "{}" : params.toString(), listener);
        }
    }

    /**
     * The url with the params added to its query. The headers are sent with the request, not here.
     */
    public static String generateGetUrl(String url, Map<String, String> headers, Map<String, Object> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return builder.build().toString();
    }
}
