package com.prirato.base.http;

import android.content.Context;

import com.prirato.base.PriraTo;
import com.prirato.base.manager.HashHelper;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.base.roxhttp.ThreadManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Requests to the fission server: signed params, posted as JSON on a worker thread.
 */
public class FissionUtil {

    /**
     * The params with a timestamp and their sign: the MD5 of "k=v&" over the params sorted by
     * key, followed by the fission key.
     */
    public static HashMap<String, String> buildParametersWithSigned(Context context, HashMap<String, String> params) {
        HashMap<String, String> signed = new HashMap<>(params);
        signed.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(signed).entrySet()) {
            text.append(param.getKey()).append('=').append(param.getValue()).append('&');
        }
        signed.put("sign", HashHelper.hash(text.append(PriraTo.getFissionKey()).toString()));
        return signed;
    }

    public static void requestFission(final String url, final Map<String, String> headers, final HashMap<String, String> params,
                                      final JsonRequestHelper.OnRequestListener listener) {
        ThreadManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Map<String, String> header = HttpUtils.generatePriraToPostHeader();
                if (headers != null) {
                    header.putAll(headers);
                }
                JsonRequestHelper.post(url, header, new JSONObject(params).toString(), listener);
            }
        });
    }
}
