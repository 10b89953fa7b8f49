package com.obtador.ads.util;

import org.json.JSONArray;

import java.util.ArrayList;

public final class JsonUtil {

    /** The array's values as strings; empty for a null array. */
    public static ArrayList<String> toStringList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
