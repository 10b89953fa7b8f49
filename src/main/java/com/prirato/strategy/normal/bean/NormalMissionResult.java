package com.prirato.strategy.normal.bean;

import com.prirato.strategy.normal.StringFog;

import org.json.JSONObject;

/**
 * What completing a mission gave: the asset and its amount.
 */
public class NormalMissionResult {
    public final String assetName;
    public final double assetAmount;

    public NormalMissionResult(JSONObject data) {
        assetName = data.optString(StringFog.decrypt(""));
        assetAmount = data.optDouble(StringFog.decrypt(""), 0);
    }
}
