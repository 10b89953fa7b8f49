/*
 * Holds one ad from a response and builds it from a JSON object. fromJson reads the optional
 * banner, video, native, app and deeplink objects, the scheme_jump array and a set of flat string,
 * number and tracker-array keys. Missing objects become null fields. Missing scalars take
 * org.json's opt defaults. create builds an empty shell that holds only the slot and request IDs.
 */
package com.obtador.ads.d.b.ad;

import com.obtador.ads.data.model.AppInfo;
import com.obtador.ads.data.model.Banner;
import com.obtador.ads.data.model.DeepLink;
import com.obtador.ads.data.model.NativeInfo;
import com.obtador.ads.data.model.SchemeJump;
import com.obtador.ads.data.model.VideoInfo;
import com.obtador.ads.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public final class AdInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java serialization matching this id, rather than one computed
     * from the class shape.
     */
    private static final long serialVersionUID = 123698745L;

    public String slotId;
    public String requestId;

    public Banner banner;
    private VideoInfo videoInfo;
    public NativeInfo nativeInfo;
    public String source;
    private String sourceLogoUrl;
    public AppInfo app;
    /**
     * These empty lists are what create leaves in place. fromJson overwrites both with whatever
     * JsonUtil.toStringList returns.
     */
    public ArrayList<String> impressionTrackers = new ArrayList<>();
    public ArrayList<String> clickTrackers = new ArrayList<>();
    public String creativeId;
    public float price;
    public long impressionDelay;
    public long clickDelay;
    public int clickAction;
    public String landingUrl;
    private String marketUrlRaw;

    public String marketUrl;
    private String iconTitleRaw;
    public String iconTitle;
    public String sourceLogo;
    public String iconUrl;
    private DeepLink deeplink;
    public SchemeJump schemeJump;
    private String sourceRaw;
    public String ctaText;
    public boolean isVideo;

    /**
     * A private constructor means instances come only from fromJson or create.
     */
    private AdInfo() {
    }

    /**
     * Each optString returns "" for a missing key, and optInt returns 0. optDouble returns NaN, so
     * an absent price becomes Float.NaN rather than 0.
     */
    public static AdInfo fromJson(JSONObject root) {
        AdInfo adInfo = new AdInfo();
        JSONObject bannerJson = root.optJSONObject("banner");
        Banner banner;
        // A missing banner object leaves banner null instead of an empty Banner.
        if (bannerJson == null) {
            banner = null;
        } else {
            banner = new Banner();
            banner.imageUrl = bannerJson.optString("imageurl");
            banner.html = bannerJson.optString("html");
            banner.width = bannerJson.optInt("w");
            banner.height = bannerJson.optInt("h");
        }
        adInfo.banner = banner;
        // The top-level video goes into the private videoInfo field. It is separate from
        // nativeInfo.video, which AdConverter.convert reads.
        adInfo.videoInfo = VideoInfo.fromJson(root.optJSONObject("video"));
        JSONObject nativeJson = root.optJSONObject("native");
        NativeInfo nativeInfo;
        if (nativeJson == null) {
            nativeInfo = null;
        } else {
            nativeInfo = new NativeInfo();
            nativeInfo.title = nativeJson.optString("title");
            nativeInfo.desc = nativeJson.optString("desc");
            // A native object with no nested video gets whatever VideoInfo.fromJson returns for
            // null. convert then returns null when that is null.
            nativeInfo.video = VideoInfo.fromJson(nativeJson.optJSONObject("video"));
            nativeInfo.images = NativeInfo.parseImages(nativeJson.optJSONArray("images"));
        }
        adInfo.nativeInfo = nativeInfo;
        adInfo.creativeId = root.optString("crid");
        // Narrowed from double to float, so for example 1.25 stays 1.25f, while values with more
        // precision are rounded.
        adInfo.price = (float) root.optDouble("price");
        JSONObject appJson = root.optJSONObject("app");
        AppInfo app;
        if (appJson == null) {
            app = null;
        } else {
            app = new AppInfo();
            app.name = appJson.optString("name");
            app.bundle = appJson.optString("bundle");
            app.version = appJson.optString("ver");
            app.downloadCount = appJson.optInt("downloadnum");
            app.score = (float) appJson.optDouble("score");
            app.commentCount = appJson.optInt("comments");
            app.downloadStartTrackers = JsonUtil.toStringList(appJson.optJSONArray("dn_start"));
            app.downloadSuccessTrackers = JsonUtil.toStringList(appJson.optJSONArray("dn_succ"));
            app.installStartTrackers = JsonUtil.toStringList(appJson.optJSONArray("dn_inst_start"));
            app.installSuccessTrackers = JsonUtil.toStringList(appJson.optJSONArray("dn_inst_succ"));
            app.activeTrackers = JsonUtil.toStringList(appJson.optJSONArray("dn_active"));
        }
        adInfo.app = app;
        // The impression trackers come from the key exactly as spelled here, "imptacker". A
        // response using any other spelling yields whatever toStringList returns for a null array.
        adInfo.impressionTrackers = JsonUtil.toStringList(root.optJSONArray("imptacker"));
        adInfo.clickTrackers = JsonUtil.toStringList(root.optJSONArray("clicktracker"));
        adInfo.clickAction = root.optInt("clickaction");
        adInfo.landingUrl = root.optString("landing");
        adInfo.marketUrl = root.optString("market_url");
        adInfo.ctaText = root.optString("cta");
        adInfo.iconTitle = root.optString("icontitle");
        adInfo.iconUrl = root.optString("iconurl");
        adInfo.source = root.optString("source");
        adInfo.sourceLogo = root.optString("sourcelogo");
        JSONObject deeplinkJson = root.optJSONObject("deeplink");
        // The deeplink stays null unless a deeplink object is present. Its three tracker lists are
        // filled only in that case.
        DeepLink deeplink = null;
        if (deeplinkJson != null) {
            deeplink = new DeepLink();
            deeplink.link = deeplinkJson.optString("link");
            deeplink.startTrackers = JsonUtil.toStringList(deeplinkJson.optJSONArray("dp_start"));
            deeplink.successTrackers = JsonUtil.toStringList(deeplinkJson.optJSONArray("dp_succ"));
            deeplink.failTrackers = JsonUtil.toStringList(deeplinkJson.optJSONArray("dp_fail"));
        }
        adInfo.deeplink = deeplink;
        adInfo.schemeJump = SchemeJump.fromJson(root.optJSONArray("scheme_jump"));
        return adInfo;
    }

    /**
     * Only slotId and requestId are set. Reference fields stay null, numeric fields stay 0,
     * isVideo stays false and both tracker lists stay empty.
     */
    public static AdInfo create(String placementId, String requestId) {
        AdInfo adInfo = new AdInfo();
        adInfo.slotId = placementId;
        adInfo.requestId = requestId;
        return adInfo;
    }
}
