package com.obtador.ads.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/** A native creative: its texts, images and video. */
public final class NativeInfo implements Serializable {
    public String title;
    public String desc;
    public VideoInfo video;
    public ArrayList<String> images;

    /** The image URLs: each entry is a URL or an object with its "url". */
    public static ArrayList<String> parseImages(JSONArray array) {
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject image = array.optJSONObject(i);
            images.add(image == null ? array.optString(i) : image.optString("url"));
        }
        return images;
    }
}
