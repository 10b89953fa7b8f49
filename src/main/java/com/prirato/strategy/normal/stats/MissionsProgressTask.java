/*
 * Requests a NormalMissionsProgress for one strategy id and a list of action codes. url appends a
 * path to StrategyStats.getStrategyUrl(stats), putParams sends PriraTo.getUserId(), strategyId and
 * the codes, and parse builds the progress from one nested JSON object of the response.
 */
package com.prirato.strategy.normal.stats;

import android.content.Context;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.manager.RoxTask;
import com.prirato.strategy.normal.StringFog;
import com.prirato.strategy.normal.bean.NormalMissionsProgress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

public class MissionsProgressTask extends RoxTask<NormalMissionsProgress> {

    public final StrategyStats stats;
    public final int strategyId;
    public final List<String> actionCodes;

    public MissionsProgressTask(StrategyStats stats, int strategyId, List<String> actionCodes, CommonCallback<NormalMissionsProgress> callback) {
        super(callback);
        this.stats = stats;
        this.strategyId = strategyId;
        this.actionCodes = actionCodes;
    }

    @Override
    protected String url(Context context) {
        return StrategyStats.getStrategyUrl(stats) + StringFog.decrypt("");
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringFog.decrypt(""), PriraTo.getUserId());
        params.put(StringFog.decrypt(""), strategyId);
        // The codes are wrapped in a JSONArray, so the list goes as one array value in list order,
        // with any duplicates kept.
        params.put(StringFog.decrypt(""), new JSONArray(actionCodes));
    }

    @Override
    protected NormalMissionsProgress parse(JSONObject response) throws Exception {
        JSONObject data = response.optJSONObject(StringFog.decrypt(""));
        // Null when the response has no such object.
        return data == null ? null : new NormalMissionsProgress(data);
    }
}
