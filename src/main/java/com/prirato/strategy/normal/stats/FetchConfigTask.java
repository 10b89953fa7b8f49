/*
 * Fetches the NormalStrategyConfig for one strategy version. putParams sends PriraTo.getUserId()
 * and strategyVersion to a path under StrategyStats.getStrategyUrl(stats), and parse builds the
 * config from one nested JSON object. onResult then stores it on the strategy that
 * stats.getStrategy(strategyVersion) returns.
 */
package com.prirato.strategy.normal.stats;

import android.content.Context;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.manager.RoxTask;
import com.prirato.strategy.normal.StringFog;
import com.prirato.strategy.normal.bean.NormalStrategyConfig;

import org.json.JSONObject;

import java.util.HashMap;

public class FetchConfigTask extends RoxTask<NormalStrategyConfig> {

    public final StrategyStats stats;
    public final int strategyVersion;

    public FetchConfigTask(StrategyStats stats, int strategyVersion, CommonCallback<NormalStrategyConfig> callback) {
        super(callback);
        this.stats = stats;
        this.strategyVersion = strategyVersion;
    }

    @Override
    protected String url(Context context) {
        return StrategyStats.getStrategyUrl(stats) + StringFog.decrypt("");
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringFog.decrypt(""), PriraTo.getUserId());
        params.put(StringFog.decrypt(""), strategyVersion);
    }

    @Override
    protected NormalStrategyConfig parse(JSONObject response) throws Exception {
        JSONObject data = response.optJSONObject(StringFog.decrypt(""));
        return data == null ? null : new NormalStrategyConfig(data);
    }

    /** Keeps the config in the strategy of its version. */
    @Override
    protected void onResult(NormalStrategyConfig result) {
        // Assigns whatever result it receives, so a null result would clear a config stored
        // earlier; the strategy is looked up by the same strategyVersion that was sent in the
        // request.
        stats.getStrategy(strategyVersion).config = result;
    }
}
