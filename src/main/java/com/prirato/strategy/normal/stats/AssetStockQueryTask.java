/*
 * Queries the user's stocks of an asset type from the strategy server, adds any extra params the
 * caller supplies, and parses the reply into a list.
 */
package com.prirato.strategy.normal.stats;

import android.content.Context;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.manager.RoxTask;
import com.prirato.strategy.normal.StringFog;
import com.prirato.strategy.normal.bean.NormalAssetStock;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

public class AssetStockQueryTask extends RoxTask<List<NormalAssetStock>> {

    public final StrategyStats stats;
    public final int strategyId;
    public final String assetType;
    public final HashMap<String, Object> paramsTask;

    public AssetStockQueryTask(StrategyStats stats, int strategyId, String assetType, HashMap<String, Object> paramsTask, CommonCallback<List<NormalAssetStock>> callback) {
        super(callback);
        this.stats = stats;
        this.strategyId = strategyId;
        this.assetType = assetType;
        this.paramsTask = paramsTask;
    }

    @Override
    protected String url(Context context) {
        // The path is appended to the base URL that stats holds.
        return StrategyStats.getStrategyUrl(stats) + StringFog.decrypt("");
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringFog.decrypt(""), PriraTo.getUserId());
        params.put(StringFog.decrypt(""), strategyId);
        params.put(StringFog.decrypt(""), assetType);
        // A null map adds nothing.
        if (paramsTask != null) {
            // Extra params go in after the fixed ones, so an extra entry with the same key
            // replaces the user id, strategy id or asset type.
            params.putAll(paramsTask);
        }
    }

    @Override
    protected List<NormalAssetStock> parse(JSONObject response) throws Exception {
        // An absent array gives null, not an empty list.
        return NormalAssetStock.listFromJson(response.optJSONArray(StringFog.decrypt("")));
    }
}
