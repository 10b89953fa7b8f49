package com.prirato.strategy.normal.bean;

import com.prirato.strategy.normal.StringFog;

import org.json.JSONObject;

/**
 * What an exchange of assets gave: the amount received.
 */
public class NormalTransformResult {
    public final double amount;

    public NormalTransformResult(JSONObject data) {
        amount = data.optDouble(StringFog.decrypt(""), 0);
    }
}
