package com.prirato.strategy.normal.bean;

import com.prirato.strategy.normal.StringFog;

import org.json.JSONObject;

/**
 * A strategy's config: the id that its missions and assets are asked by.
 */
public class NormalStrategyConfig {
    public final int strategyId;

    public NormalStrategyConfig(JSONObject data) {
        strategyId = data.optInt(StringFog.decrypt(""));
    }
}
