/*
 * Holds one asset holding read from JSON, and turns a JSON array into a list of them.
 */
package com.prirato.strategy.normal.bean;

import com.prirato.strategy.normal.StringFog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How much of an asset the user holds.
 */
public class NormalAssetStock {
    private final String assetName;
    private final double assetAmount;

    public NormalAssetStock(String assetName, double assetAmount) {
        this.assetName = assetName;
        this.assetAmount = assetAmount;
    }

    public static NormalAssetStock fromJson(JSONObject json) {
        // Missing fields give an empty name and an amount of 0.
        return new NormalAssetStock(json.optString(StringFog.decrypt("")), json.optDouble(StringFog.decrypt(""), 0));
    }

    /** The stocks of the array, or null where there is none. */
    public static List<NormalAssetStock> listFromJson(JSONArray array) {
        // An absent array gives null, while an empty array gives an empty list.
        if (array == null) {
            return null;
        }
        List<NormalAssetStock> stocks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element must be an object: optJSONObject yields null for any other kind, and
            // fromJson then throws NullPointerException.
            stocks.add(fromJson(array.optJSONObject(i)));
        }
        return stocks;
    }

    public String getAssetName() {
        return assetName;
    }

    public double getAssetAmount() {
        return assetAmount;
    }
}
