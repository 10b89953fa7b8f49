package com.prirato.sdk.core.scene;

import com.prirato.base.core.CommonHelper;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.sdk.core.interactive.InterActiveURL;

import org.json.JSONObject;

import java.util.Map;

/** Submits a daily interactive task of the scene's activity; DefaultSceneClosure7x1 hears the answer. */
public class DefaultSceneClosure7 implements Runnable {
    public final DefaultScene scene;
    public final int taskType;

    public DefaultSceneClosure7(DefaultScene scene, int taskType) {
        this.scene = scene;
        this.taskType = taskType;
    }

    @Override
    public void run() {
        try {
            JSONObject body = new JSONObject();
            for (Map.Entry<String, Object> param : CommonHelper.generateBaseParams(scene.context).entrySet()) {
                body.putOpt(param.getKey(), param.getValue());
            }
            body.put("activity_id", scene.activityInfo.id);
            body.put("task_type", taskType);
            JsonRequestHelper.post(InterActiveURL.getDailySubmitUrl(scene.context), HttpUtils.generatePriraToPostHeader(),
                    body.toString(), new DefaultSceneClosure7x1(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
