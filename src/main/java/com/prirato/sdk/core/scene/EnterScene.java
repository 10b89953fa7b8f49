/*
 * Entrance scene with no view of its own: loading reports success at once, and showScene logs the
 * click and opens EntranceActivity with this scene.
 */
package com.prirato.sdk.core.scene;

import android.content.Context;
import android.view.View;

import com.prirato.base.event.IntStat;
import com.prirato.sdk.core.activity.EntranceActivity;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.manager.SdkManager;
import com.prirato.sdk.core.util.SceneUtils;

public class EnterScene extends DefaultScene {

    public EnterScene(Context context, String appEntryId) {
        super(context, appEntryId, null);
    }

    @Override
    public View generateEntryView() {
        Logger.logDebug(tag, "begin to generate entry view");
        // No data check is made here, so success and the loaded report happen even when no
        // activity info exists.
        statusCallback.status(true, "");
        reportLoaded();
        return null;
    }

    public void showScene() {
        reportClick();
        IntStat.reportEvent(1009, "ox_sdk_scene_entrance_click", "", SceneUtils.buildReportParams(getAppEntryId(), getActivityInfo()));
        try {
            EntranceActivity.scene = this;
            // The scene is passed through a static field. The SdkManager application context is
            // used when this scene has none, and start failures are swallowed.
            EntranceActivity.start(getContext() == null?SdkManager.getInstance().appContext:getContext());
        } catch (Exception ignored) { }
    }
}
