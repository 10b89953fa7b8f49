/*
 * Receives a DefaultScene's config load result and writes it into that scene. Both overrides
 * replace the interface defaults, so the interface's success and failed are not called from these
 * methods. A failed load, an activity with an empty url, or one for which isInActivePeriod returns
 * true each run reportLoadFailed, clear loading, then call reportEntryFailed. Otherwise the scene
 * keeps the activity and data, builds its entry view on its handler and reports a loaded event
 * timed from startTime.
 */
package com.prirato.sdk.core.scene;

import android.text.TextUtils;

import com.prirato.base.event.IntStat;
import com.prirato.sdk.RichOXH5Error;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.model.ActivityInfo;
import com.prirato.sdk.core.model.SceneData;
import com.prirato.sdk.core.util.SceneUtils;

import java.util.HashMap;

public class DefaultSceneLoadCallback implements SceneLoadCallback {

    public final DefaultScene scene;
    /**
     * Wall-clock millis when the load began.
     */
    public final long startTime;

    public DefaultSceneLoadCallback(DefaultScene scene, long startTime) {
        this.scene = scene;
        this.startTime = startTime;
    }

    @Override
    public void loadFailed(int code, String msg) {
        scene.reportLoadFailed(RichOXH5Error.fromCode(code, msg));
        scene.loading = false;
        // Uses the activity the scene already held, since a failed load brings none.
        scene.reportEntryFailed(scene.activityInfo, code, msg);
    }

    @Override
    public void loadSuccess(ActivityInfo activityInfo, SceneData sceneData) {
        scene.activityInfo = activityInfo;
        // 判断入口信息中对应的url
        if (TextUtils.isEmpty(scene.activityInfo.url)) {
            scene.reportLoadFailed(RichOXH5Error.INTERNAL_ERROR(String.valueOf(2004)));
            scene.loading = false;
            scene.reportEntryFailed(scene.activityInfo, 2000, String.valueOf(2004));
            return;
        }

        // 无效的入口点数据
        if (scene.isInActivePeriod()) {
            Logger.logDebug(scene.tag, "The activity is expired");
            scene.reportLoadFailed(RichOXH5Error.INTERNAL_ERROR(String.valueOf(2003)));
            scene.loading = false;
            scene.reportEntryFailed(scene.activityInfo, 2000, String.valueOf(2003));
        }
        else {
            // Ok 到这里基本我们就认为拿到可用的数据了；接下来我们就做几件事：
            // 生成入口视图
            scene.gameInfo = sceneData;
            // enterView is assigned by the posted task, not by this call.
            scene.handler.post(new Runnable() {
                @Override
                public void run() {
                    scene.enterView = scene.generateEntryView();
                }
            });
            // Duration in ms: a startTime of 1000 and an end of 1350 give 350.
            long endTime = System.currentTimeMillis();
            HashMap<String, Object> map = SceneUtils.buildReportParams(scene.getAppEntryId(), scene.activityInfo);
            map.put("duration", endTime - startTime);
            IntStat.reportEvent(1002, "ox_sdk_scene_entrance_loaded", "", map);
        }
    }
}
