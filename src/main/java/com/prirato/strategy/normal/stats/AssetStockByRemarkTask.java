/*
 * Asks the strategy server for the user's asset stocks tied to a mission and a given withdrawal.
 * It returns them as a list through RoxTask's url, putParams and parse hooks.
 */
package com.prirato.strategy.normal.stats;

import android.content.Context;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.manager.RoxTask;
import com.prirato.strategy.normal.StringFog;
import com.prirato.strategy.normal.bean.GlobalWithdrawInfo;
import com.prirato.strategy.normal.bean.NormalAssetStock;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

public class AssetStockByRemarkTask extends RoxTask<List<NormalAssetStock>> {

    public final StrategyStats stats;
    public final int strategyId;
    public final String missionName;
    public final GlobalWithdrawInfo globalWithdrawInfo;

    public AssetStockByRemarkTask(StrategyStats stats, int strategyId, String missionName, GlobalWithdrawInfo globalWithdrawInfo, CommonCallback<List<NormalAssetStock>> callback) {
        super(callback);
        this.stats = stats;
        this.strategyId = strategyId;
        this.missionName = missionName;
        this.globalWithdrawInfo = globalWithdrawInfo;
    }

    @Override
    protected String url(Context context) {
        // The base URL comes from stats, as in the other stock tasks, with this endpoint's path
        // appended.
        return StrategyStats.getStrategyUrl(stats) + StringFog.decrypt("");
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringFog.decrypt(""), PriraTo.getUserId());
        params.put(StringFog.decrypt(""), strategyId);
        params.put(StringFog.decrypt(""), missionName);
        // globalWithdrawInfo must not be null here or this step throws; its remark and cash amount
        // are sent as two params.
        params.put(StringFog.decrypt(""), globalWithdrawInfo.remark);
        params.put(StringFog.decrypt(""), globalWithdrawInfo.cashAmount);
    }

    @Override
    protected List<NormalAssetStock> parse(JSONObject response) throws Exception {
        // Null when the response has no such array, and any element that is not an object makes
        // parsing throw.
        return NormalAssetStock.listFromJson(response.optJSONArray(StringFog.decrypt("")));
    }
}
