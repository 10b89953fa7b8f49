/*
 * fromJson fills every field from one JSON object, key by key; the fields stay public and mutable
 * afterwards.
 */
package com.obtador.ads.data.model;

import com.obtador.ads.util.JsonUtil;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/** A video creative: a video URL with what shows around it, or the ad markup that holds them. */
public final class VideoInfo implements Serializable {
    public String videoUrl;
    public String logo;
    public String coverImageUrl;
    public int coverImageWidth;
    public int coverImageHeight;
    public String title;
    public String desc;
    public String iconUrl;
    public String iconTitle;
    public String ctaText;
    public String landingUrl;
    public String marketUrl;
    public String app;
    public int downloadCount;
    public float score;
    public ArrayList<String> impressionTrackers;
    public ArrayList<String> clickTrackers;
    public String crid;
    public float price;
    /**
     * The raw ad markup string, kept alongside the direct video fields.
     */
    public String adMarkup;

    /** The video of the object, or null where there is none. */
    public static VideoInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        VideoInfo video = new VideoInfo();
        // optString gives "" for a missing key, so absent text fields end up empty rather than
        // null; for example {"videourl":"a.mp4"} leaves title and landingUrl as "".
        video.videoUrl = json.optString("videourl");
        video.logo = json.optString("logo");
        video.coverImageUrl = json.optString("cover");
        // optInt gives 0 for a missing or non-numeric key.
        video.coverImageWidth = json.optInt("cover_w");
        video.coverImageHeight = json.optInt("cover_h");
        video.title = json.optString("title");
        video.desc = json.optString("desc");
        video.iconUrl = json.optString("iconurl");
        video.iconTitle = json.optString("icontitle");
        video.ctaText = json.optString("cta");
        video.landingUrl = json.optString("landing");
        video.marketUrl = json.optString("market_url");
        video.app = json.optString("app");
        video.downloadCount = json.optInt("downloadnum");
        // Read as a double with default 0, then narrowed to float.
        video.score = (float) json.optDouble("score", 0);
        // toStringList turns a missing array into an empty list, so the tracker lists are never
        // null here.
        video.impressionTrackers = JsonUtil.toStringList(json.optJSONArray("imptacker"));
        video.clickTrackers = JsonUtil.toStringList(json.optJSONArray("clicktracker"));
        video.crid = json.optString("crid");
        video.price = (float) json.optDouble("price", 0);
        video.adMarkup = json.optString("admarkup");
        return video;
    }
}
