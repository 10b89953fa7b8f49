package com.prirato.strategy.base.bean;

import com.prirato.strategy.normal.StringFog;

import org.json.JSONObject;

/**
 * An asset of a strategy with its exchange rate (asset units per unit of cash).
 */
public class StrategyAsset {
    private final String assetName;
    private final double exchangeRate;

    public StrategyAsset(String assetName, double exchangeRate) {
        this.assetName = assetName;
        this.exchangeRate = exchangeRate;
    }

    public static StrategyAsset fromJson(JSONObject json) {
        return new StrategyAsset(json.optString(StringFog.decrypt("")), json.optDouble(StringFog.decrypt(""), 0));
    }

    public String getAssetName() {
        return assetName;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }
}
