/*
 * Parses a strategy's asset response into three lists. Each list is empty rather than null when
 * its array is absent, so callers can iterate them directly.
 */
package com.prirato.strategy.normal.bean;

import com.prirato.strategy.base.bean.StrategyAsset;
import com.prirato.strategy.base.bean.StrategyWithdrawRecord;
import com.prirato.strategy.normal.StringFog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's assets in a strategy: stocks, exchange rates and withdrawals.
 */
public class NormalAssetsInfo {
    public final List<NormalAssetStock> assetStocks;
    public final List<StrategyAsset> exchangeRates = new ArrayList<>();
    public final List<StrategyWithdrawRecord> withdrawRecords = new ArrayList<>();

    public NormalAssetsInfo(JSONObject data) {
        List<NormalAssetStock> stocks = NormalAssetStock.listFromJson(data.optJSONArray(StringFog.decrypt("")));
        // listFromJson returns null for an absent array, and an empty list takes its place.
        assetStocks = stocks == null ? new ArrayList<NormalAssetStock>() : stocks;
        JSONArray rates = data.optJSONArray(StringFog.decrypt(""));
        // The null test sits in the loop condition, so an absent array skips the loop and the list
        // stays empty.
        for (int i = 0; rates != null && i < rates.length(); i++) {
            exchangeRates.add(StrategyAsset.fromJson(rates.optJSONObject(i)));
        }
        JSONArray records = data.optJSONArray(StringFog.decrypt(""));
        // Withdraw records follow the same pattern.
        for (int i = 0; records != null && i < records.length(); i++) {
            withdrawRecords.add(StrategyWithdrawRecord.fromJson(records.optJSONObject(i)));
        }
    }
}
