package com.tornerel.ads.core.internal.adconfig.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tip that a rewarded ad unit shows over the networks' reward pages: its style (1 a view,
 * 2 a toast), its text, and the ids of the networks it shows for.
 */
public class TipsConfig {
    private final int styleId;
    private final String tipsText;
    private final List<String> whiteList = new ArrayList<>();

    private TipsConfig(int styleId, String tipsText) {
        this.styleId = styleId;
        this.tipsText = tipsText;
    }

    public static TipsConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        TipsConfig tips = new TipsConfig(json.optInt("style_id"), json.optString("text"));
        JSONArray networks = json.optJSONArray("white_list");
        for (int i = 0; networks != null && i < networks.length(); i++) {
            tips.whiteList.add(networks.optString(i));
        }
        return tips;
    }

    public int getStyleId() {
        return styleId;
    }

    public String getTipsText() {
        return tipsText;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }
}
