package com.prirato.sdk.core.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a scene's page gets as its game info: the activity's times and params, its fission,
 * reward, ad and share info (each marked loaded once it arrived), and the user's country code.
 */
public class SceneData {
    public JSONObject fissionInfo;
    public JSONObject rewardInfo;
    public JSONObject adInfo;
    public JSONObject shareInfo;
    public JSONObject fission;
    public JSONObject customServices;
    public boolean fissionInfoLoaded;
    public boolean rewardInfoLoaded;
    public boolean adInfoLoaded;
    public boolean shareInfoLoaded;
    public boolean configLoaded;
    public String startTime;
    public String endTime;
    public String activityId;
    public String landingParams;
    public String countryCode;
    private final Context context;

    public SceneData(Context context) {
        this.context = context;
    }

    /** Takes the user's country code as it is now cached. */
    public void notifyUpdate() {
        countryCode = context.getSharedPreferences("prirato_h5_local_config_path", Context.MODE_PRIVATE)
                .getString("prirato_h5_country_code", "");
    }

    /** Whether the config and every info it waits for have arrived. */
    public boolean isComplete() {
        return configLoaded && fissionInfoLoaded && rewardInfoLoaded && adInfoLoaded && shareInfoLoaded;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("activityId", activityId);
            json.putOpt("startTime", startTime);
            json.putOpt("endTime", endTime);
            json.putOpt("landingParams", landingParams);
            json.putOpt("countryCode", countryCode);
            json.putOpt("fission", fission);
            json.putOpt("fissionInfo", fissionInfo);
            json.putOpt("rewardInfo", rewardInfo);
            json.putOpt("adInfo", adInfo);
            json.putOpt("shareInfo", shareInfo);
            json.putOpt("customServices", customServices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
