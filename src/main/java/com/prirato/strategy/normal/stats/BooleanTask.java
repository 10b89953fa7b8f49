/*
 * Requests a Boolean for one strategy id. url appends a path to
 * StrategyStats.getStrategyUrl(stats), putParams sends PriraTo.getUserId() and strategyId, and
 * parse reads one key of the JSON response for the callback given to the RoxTask base.
 */
package com.prirato.strategy.normal.stats;

import android.content.Context;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.manager.RoxTask;
import com.prirato.strategy.normal.StringFog;

import org.json.JSONObject;

import java.util.HashMap;

public class BooleanTask extends RoxTask<Boolean> {

    public final StrategyStats stats;
    public final int strategyId;

    public BooleanTask(StrategyStats stats, int strategyId, CommonCallback<Boolean> callback) {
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
        params.put(StringFog.decrypt(""), strategyId);
    }

    @Override
    protected Boolean parse(JSONObject response) throws Exception {
        String data = StringFog.decrypt("");
        // Null when the key is absent; a value that is neither a boolean nor the text true or
        // false reads as false.
        return response.has(data) ? response.optBoolean(data) : null;
    }
}
