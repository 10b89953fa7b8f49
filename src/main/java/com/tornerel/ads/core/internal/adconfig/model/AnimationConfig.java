package com.tornerel.ads.core.internal.adconfig.model;

import org.json.JSONObject;

/** The Lottie animation that an ad unit lays over its shown feed ads. */
public class AnimationConfig {
    private final String url;

    private AnimationConfig(String url) {
        this.url = url;
    }

    public static AnimationConfig fromJson(JSONObject json) {
        return json == null ? null : new AnimationConfig(json.optString("url"));
    }

    public String getUrl() {
        return url;
    }
}
