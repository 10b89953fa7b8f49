package com.prirato.sdk.core.model;

import org.json.JSONObject;

/**
 * A scene's entry: its style (1 an H5 page, 2 an image or GIF, 3 a Lottie animation), the entry's
 * URL, and the texts and media of a native entry.
 */
public class EntranceInfo {
    public int style;
    public String url;
    public String title;
    public String desc;
    public String cta;
    public String mediaUrl;

    /** From {"style", "url", "title", "desc", "cta", "media_url"}; null for a null object. */
    public static EntranceInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        EntranceInfo info = new EntranceInfo();
        info.style = json.optInt("style");
        info.url = json.optString("url");
        info.title = json.optString("title");
        info.desc = json.optString("desc");
        info.cta = json.optString("cta");
        info.mediaUrl = json.optString("media_url");
        return info;
    }
}
