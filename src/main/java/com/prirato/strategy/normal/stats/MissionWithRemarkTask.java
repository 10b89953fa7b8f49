/*
 * Sends one mission, by name, for a strategy id along with a free-text remark, and reads back a
 * NormalMissionResult. url appends a path to StrategyStats.getStrategyUrl(stats), and putParams
 * adds PriraTo.getUserId(), missionName, strategyId and remark. parse wraps one nested JSON object
 * of the response in the result.
 */
package com.prirato.strategy.normal.stats;

import android.content.Context;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.manager.RoxTask;
import com.prirato.strategy.normal.StringFog;
import com.prirato.strategy.normal.bean.NormalMissionResult;

import org.json.JSONObject;

import java.util.HashMap;

public class MissionWithRemarkTask extends RoxTask<NormalMissionResult> {

    public final StrategyStats stats;
    public final String missionName;
    public final int strategyId;
    public final String remark;

    public MissionWithRemarkTask(StrategyStats stats, String missionName, int strategyId, String remark, CommonCallback<NormalMissionResult> callback) {
        super(callback);
        this.stats = stats;
        this.missionName = missionName;
        this.strategyId = strategyId;
        this.remark = remark;
    }

    @Override
    protected String url(Context context) {
        return StrategyStats.getStrategyUrl(stats) + StringFog.decrypt("");
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringFog.decrypt(""), PriraTo.getUserId());
        params.put(StringFog.decrypt(""), missionName);
        params.put(StringFog.decrypt(""), strategyId);
        // The remark is put into the map exactly as given, with no trimming or length check.
        params.put(StringFog.decrypt(""), remark);
    }

    @Override
    protected NormalMissionResult parse(JSONObject response) throws Exception {
        JSONObject data = response.optJSONObject(StringFog.decrypt(""));
        // Null when that object is absent or is not a JSON object.
        return data == null ? null : new NormalMissionResult(data);
    }
}
