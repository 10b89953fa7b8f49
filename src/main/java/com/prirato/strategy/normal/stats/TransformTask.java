/*
 * Sends an exchange amount for one strategy id and action code, and reads back a
 * NormalTransformResult. url appends a path to StrategyStats.getStrategyUrl(stats), putParams
 * sends PriraTo.getUserId(), strategyId, actionCode and exchangeAmount, and parse wraps one nested
 * JSON object of the response.
 */
package com.prirato.strategy.normal.stats;

import android.content.Context;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.manager.RoxTask;
import com.prirato.strategy.normal.StringFog;
import com.prirato.strategy.normal.bean.NormalTransformResult;

import org.json.JSONObject;

import java.util.HashMap;

public class TransformTask extends RoxTask<NormalTransformResult> {

    public final StrategyStats stats;
    public final int strategyId;
    public final String actionCode;
    public final double exchangeAmount;

    public TransformTask(StrategyStats stats, int strategyId, String actionCode, double exchangeAmount, CommonCallback<NormalTransformResult> callback) {
        super(callback);
        this.stats = stats;
        this.strategyId = strategyId;
        this.actionCode = actionCode;
        this.exchangeAmount = exchangeAmount;
    }

    @Override
    protected String url(Context context) {
        return StrategyStats.getStrategyUrl(stats) + StringFog.decrypt("");
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringFog.decrypt(""), PriraTo.getUserId());
        params.put(StringFog.decrypt(""), strategyId);
        params.put(StringFog.decrypt(""), actionCode);
        // The amount is boxed as a Double, so a whole number such as 10 is held as 10.0 in the
        // map.
        params.put(StringFog.decrypt(""), exchangeAmount);
    }

    @Override
    protected NormalTransformResult parse(JSONObject response) throws Exception {
        JSONObject data = response.optJSONObject(StringFog.decrypt(""));
        // Null when the response lacks that object.
        return data == null ? null : new NormalTransformResult(data);
    }
}
