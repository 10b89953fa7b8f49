/*
 * Fetches the user's full asset info for a strategy and parses it into a NormalAssetsInfo. On a
 * result, it stores the parts in StrategyStats in a fixed order.
 */
package com.prirato.strategy.normal.stats;

import android.content.Context;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.manager.RoxTask;
import com.prirato.strategy.normal.StringFog;
import com.prirato.strategy.normal.bean.NormalAssetsInfo;

import org.json.JSONObject;

import java.util.HashMap;

public class AssetsInfoTask extends RoxTask<NormalAssetsInfo> {

    public final StrategyStats stats;
    public final int strategyId;

    public AssetsInfoTask(StrategyStats stats, int strategyId, CommonCallback<NormalAssetsInfo> callback) {
        super(callback);
        this.stats = stats;
        this.strategyId = strategyId;
    }

    @Override
    protected String url(Context context) {
        return StrategyStats.getStrategyUrl(stats) + StringFog.decrypt("");
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringFog.decrypt(""), PriraTo.getUserId());
        // Only the user id and the strategy id are sent.
        params.put(StringFog.decrypt(""), strategyId);
    }

    @Override
    protected NormalAssetsInfo parse(JSONObject response) throws Exception {
        JSONObject data = response.optJSONObject(StringFog.decrypt(""));
        // A response without the data object parses to null instead of throwing.
        return data == null ? null : new NormalAssetsInfo(data);
    }

    /** Keeps the stocks, rates and withdraw totals, and tells the listening app the totals. */
    @Override
    protected void onResult(NormalAssetsInfo result) {
        // Rates, stocks and withdraw totals are saved before computeStockValue runs, and the
        // broadcast is sent last. Each list passed is non-null, since NormalAssetsInfo replaces
        // absent arrays with empty lists.
        StrategyStats.saveExchangeRates(stats, result.exchangeRates);
        StrategyStats.saveAssetStocks(stats, result.assetStocks);
        StrategyStats.updateWithdrawTotals(stats, result.withdrawRecords);
        StrategyStats.computeStockValue(stats);
        StrategyStats.sendStockBroadcast(stats);
    }
}
