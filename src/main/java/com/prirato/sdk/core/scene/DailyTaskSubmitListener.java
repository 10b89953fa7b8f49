/*
 * Handles the server's answer to a daily interactive task submit. On code 0 it builds
 * InterActiveInfo from the reward and daily counters and passes it to the scene's interactive
 * listener. On a transport failure, a non-zero code or an unparseable body, the listener hears
 * false with null info. Each outcome is also reported through IntStat: 1302 on success, and 1303
 * on failure with a code.
 */
package com.prirato.sdk.core.scene;

import com.prirato.base.event.IntStat;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.interactive.InterActiveInfo;
import com.prirato.sdk.core.util.SceneUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyTaskSubmitListener implements JsonRequestHelper.OnRequestListener{

    public final DailyTaskSubmitTask task;

    public DailyTaskSubmitListener(DailyTaskSubmitTask task) {
        this.task = task;
    }

    @Override
    public void onFail(int errorCode) {
        // The listener is optional; a transport failure still produces the 1303 report carrying
        // the request's error code.
        if (task.scene.interActiveListener != null) {
            task.scene.interActiveListener.updateFromServer(task.taskType, false, null);
        }
        HashMap<String, Object> params = SceneUtils.buildReportParams(task.scene.getAppEntryId(), task.scene.activityInfo);
        params.put("code", String.valueOf(errorCode));
        IntStat.reportEvent(1303, "ox_sdk_inter_active_daily_submit_failed", "", params);
    }

    @Override
    public void onSuccess(String response) {
        try {
            Logger.logDebug(task.scene.tag, "ROX InterActive submit daily task success and the result is " + response);
            JSONObject jsonObject = new JSONObject(response);
            int respCode = jsonObject.optInt("code");
            // Only code 0 counts as success; any other code is reported with that code and the
            // server's msg.
            if (respCode == 0) {
                JSONObject data = jsonObject.optJSONObject("data");
                int rewardNum = data.optInt("reward_num");
                JSONObject customData = data.optJSONObject("custom_data");
                JSONObject appInter = customData.optJSONObject("app_water_inter");
                // The counters come from data.custom_data.app_water_inter: for example,
                // today_water 3 and daily_total 5 give current 3 of max 5.
                int currentNum = appInter.optInt("today_water");
                int maxNum = appInter.optInt("daily_total");
                InterActiveInfo info = new InterActiveInfo();
                // Triggered status is set true only on this success path.
                info.setTriggeredStatus(true);
                info.setRewardedNumber(rewardNum);
                info.setCurrentNumber(currentNum);
                info.setMaxNumber(maxNum);

                Logger.logDebug(task.scene.tag, "the interactive submit info is: " + info.toString());
                if (task.scene.interActiveListener != null) {
                    task.scene.interActiveListener.updateFromServer(task.taskType, true, info);
                }
                IntStat.reportEvent(1302, "ox_sdk_inter_active_daily_submit_success", "",
                        SceneUtils.buildReportParams(task.scene.getAppEntryId(), task.scene.activityInfo));
            }
            else {
                if (task.scene.interActiveListener != null) {
                    task.scene.interActiveListener.updateFromServer(task.taskType, false, null);
                }
                HashMap<String, Object> map = SceneUtils.buildReportParams(task.scene.getAppEntryId(), task.scene.activityInfo);
                map.put("code", String.valueOf(respCode));
                map.put("msg", jsonObject.optString("msg"));
                IntStat.reportEvent(1303, "ox_sdk_inter_active_daily_submit_failed", "", map);
            }
        } catch (JSONException e) {
            // A body that cannot be parsed counts as a failure and is reported with the fixed code
            // -101, which keeps parse errors apart from server codes.
            e.printStackTrace();
            // update inter active info
            if (task.scene.interActiveListener != null) {
                task.scene.interActiveListener.updateFromServer(task.taskType, false, null);
            }
            HashMap<String, Object> map = SceneUtils.buildReportParams(task.scene.getAppEntryId(), task.scene.activityInfo);
            map.put("code", String.valueOf(-101));
            IntStat.reportEvent(1303, "ox_sdk_inter_active_daily_submit_failed", "", map);
        }
    }
}
