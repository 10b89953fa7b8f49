package com.obtador.ads.data.model;

import com.obtador.ads.util.JsonUtil;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;

/** The app schemes that a click tries, in order. */
public final class SchemeJump implements Serializable {
    public final ArrayList<String> schemes;

    private SchemeJump(ArrayList<String> schemes) {
        this.schemes = schemes;
    }

    /** The schemes of the array, or null where there is none. */
    public static SchemeJump fromJson(JSONArray array) {
        return array == null ? null : new SchemeJump(JsonUtil.toStringList(array));
    }
}
