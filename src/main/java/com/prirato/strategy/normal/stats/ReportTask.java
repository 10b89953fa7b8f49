/*
 * Reports one event for a strategy id. url appends a path to StrategyStats.getStrategyUrl(stats),
 * putParams sends PriraTo.getUserId(), strategyId, actionCode, eventType, eventCode and eventData,
 * and parse yields TRUE for any response it receives.
 */
package com.prirato.strategy.normal.stats;

import android.content.Context;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.manager.RoxTask;
import com.prirato.strategy.normal.StringFog;

import org.json.JSONObject;

import java.util.HashMap;

public class ReportTask extends RoxTask<Boolean> {

    public final StrategyStats stats;
    public final int strategyId;
    public final String actionCode;
    public final String eventType;
    public final String eventCode;
    /**
     * eventData is a single String, so structured data has to be serialised by the caller before
     * it is passed in.
     */
    public final String eventData;

    public ReportTask(StrategyStats stats, int strategyId, String actionCode, String eventType, String eventCode, String eventData, CommonCallback<Boolean> callback) {
        super(callback);
        this.stats = stats;
        this.strategyId = strategyId;
        this.actionCode = actionCode;
        this.eventType = eventType;
        this.eventCode = eventCode;
        this.eventData = eventData;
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
        params.put(StringFog.decrypt(""), eventType);
        params.put(StringFog.decrypt(""), eventCode);
        params.put(StringFog.decrypt(""), eventData);
    }

    @Override
    protected Boolean parse(JSONObject response) throws Exception {
        // The response body is ignored: for any response this method returns TRUE, never false or
        // null.
        return Boolean.TRUE;
    }
}
