package com.prirato.base.roxhttp;

import android.net.Uri;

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
