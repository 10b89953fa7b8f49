/*
 * Builds the daily task submit body from the base params plus the scene's activity id and task
 * type, then posts it with DailyTaskSubmitListener as the answer handler.
 */
package com.prirato.sdk.core.scene;

import com.prirato.base.core.CommonHelper;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.sdk.core.interactive.InterActiveURL;

import org.json.JSONObject;

import java.util.Map;

/** Submits a daily interactive task of the scene's activity; DailyTaskSubmitListener hears the answer. */
public class DailyTaskSubmitTask implements Runnable {
    public final DefaultScene scene;
    public final int taskType;

    public DailyTaskSubmitTask(DefaultScene scene, int taskType) {
        this.scene = scene;
        this.taskType = taskType;
    }

    @Override
    public void run() {
        try {
            JSONObject body = new JSONObject();
            // Base params are added first, so activity_id and task_type replace any base keys with
            // the same name.
            for (Map.Entry<String, Object> param : CommonHelper.generateBaseParams(scene.context).entrySet()) {
                body.putOpt(param.getKey(), param.getValue());
            }
            // Needs activityInfo to be loaded; if it is null, this throws and the catch below is
            // reached before anything is sent.
            body.put("activity_id", scene.activityInfo.id);
            body.put("task_type", taskType);
            JsonRequestHelper.post(InterActiveURL.getDailySubmitUrl(scene.context), HttpUtils.generatePriraToPostHeader(),
                    body.toString(), new DailyTaskSubmitListener(this));
        } catch (Exception e) {
            // A failure while building the body is only logged; no listener is created, so nothing
            // hears the outcome.
            e.printStackTrace();
        }
    }
}
