package com.prirato.sdk.core.scene;

import com.prirato.base.event.IntStat;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.interactive.InterActiveInfo;
import com.prirato.sdk.core.util.BitmapUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSceneClosure7x1 implements JsonRequestHelper.OnRequestListener{

    public final DefaultSceneClosure7 outer;

    public DefaultSceneClosure7x1(DefaultSceneClosure7 o) {
        outer = o;
    }

    @Override
    public void onFail(int errorCode) {
        if (outer.scene.interActiveListener != null) {
            outer.scene.interActiveListener.updateFromServer(outer.taskType, false, null);
        }
        HashMap<String, Object> object = BitmapUtils.buildReportParams(outer.scene.getAppEntryId(), outer.scene.activityInfo);
        object.put("code", String.valueOf(errorCode));
        IntStat.reportEvent(1303, "ox_sdk_inter_active_daily_submit_failed", "", object);
    }

    @Override
    public void onSuccess(String response) {
        try {
            Logger.logDebug(outer.scene.tag, "ROX InterActive submit daily task success and the result is " + response);
            JSONObject jsonObject = new JSONObject(response);
            int respCode = jsonObject.optInt("code");
            if (respCode == 0) {
                JSONObject data = jsonObject.optJSONObject("data");
                int rewardNum = data.optInt("reward_num");
                JSONObject customData = data.optJSONObject("custom_data");
                JSONObject appInter = customData.optJSONObject("app_water_inter");
                int currentNum = appInter.optInt("today_water");
                int maxNum = appInter.optInt("daily_total");
                InterActiveInfo info = new InterActiveInfo();
                info.setTriggeredStatus(true);
                info.setRewardedNumber(rewardNum);
                info.setCurrentNumber(currentNum);
                info.setMaxNumber(maxNum);

                Logger.logDebug(outer.scene.tag, "the interactive submit info is: " + info.toString());
                if (outer.scene.interActiveListener != null) {
                    outer.scene.interActiveListener.updateFromServer(outer.taskType, true, info);
                }
                IntStat.reportEvent(1302, "ox_sdk_inter_active_daily_submit_success", "",
                        BitmapUtils.buildReportParams(outer.scene.getAppEntryId(), outer.scene.activityInfo));
            }
            else {
                if (outer.scene.interActiveListener != null) {
                    outer.scene.interActiveListener.updateFromServer(outer.taskType, false, null);
                }
                HashMap<String, Object> map = BitmapUtils.buildReportParams(outer.scene.getAppEntryId(), outer.scene.activityInfo);
                map.put("code", String.valueOf(respCode));
                map.put("msg", jsonObject.optString("msg"));
                IntStat.reportEvent(1303, "ox_sdk_inter_active_daily_submit_failed", "", map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // update inter active info
            if (outer.scene.interActiveListener != null) {
                outer.scene.interActiveListener.updateFromServer(outer.taskType, false, null);
            }
            HashMap<String, Object> map = BitmapUtils.buildReportParams(outer.scene.getAppEntryId(), outer.scene.activityInfo);
            map.put("code", String.valueOf(-101));
            IntStat.reportEvent(1303, "ox_sdk_inter_active_daily_submit_failed", "", map);
        }
    }
}
