/*
 * Fetches a list of PiggyBank for PriraTo.getUserId(). url builds on
 * StrategyStats.getCustomDomain(stats) rather than the strategy URL the sibling tasks use,
 * putParams sends only the user id, and parse turns one JSON array of the response into the list.
 */
package com.prirato.strategy.normal.stats;

import android.content.Context;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.manager.RoxTask;
import com.prirato.strategy.normal.StringFog;
import com.prirato.toolbox.bean.PiggyBank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PiggyBankTask extends RoxTask<List<PiggyBank>> {

    public final StrategyStats stats;

    public PiggyBankTask(StrategyStats stats, CommonCallback<List<PiggyBank>> callback) {
        super(callback);
        this.stats = stats;
    }

    @Override
    protected String url(Context context) {
        return StrategyStats.getCustomDomain(stats) + StringFog.decrypt("");
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringFog.decrypt(""), PriraTo.getUserId());
    }

    @Override
    protected List<PiggyBank> parse(JSONObject response) throws Exception {
        JSONArray data = response.optJSONArray(StringFog.decrypt(""));
        // A missing array gives null, whereas an empty array gives an empty list.
        if (data == null) {
            return null;
        }
        List<PiggyBank> piggyBanks = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            // PiggyBank.fromJson returns null for an element that is not an object, so the list
            // can hold nulls.
            piggyBanks.add(PiggyBank.fromJson(data.get(i).toString()));
        }
        return piggyBanks;
    }
}
