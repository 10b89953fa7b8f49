package com.prirato.sdk.core.common;

import com.prirato.base.PriraTo;
import com.prirato.base.manager.HashHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Signs request params: the MD5 of "k=v&" over the sorted params, followed by the fission key. */
public class SignatureUtil {

    public static String sign(HashMap<String, Object> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> param : new TreeMap<>(params).entrySet()) {
            text.append(param.getKey()).append('=').append(param.getValue()).append('&');
        }
        return HashHelper.hash(text.append(PriraTo.getFissionKey()).toString());
    }
}
