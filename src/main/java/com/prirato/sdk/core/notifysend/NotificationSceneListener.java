/*
 * Links a notification's entry scene to the Activity that opened it: the Activity finishes whether
 * the load succeeds or fails, and the scene is shown only on success.
 */
package com.prirato.sdk.core.notifysend;

import com.prirato.sdk.RichOXH5Error;
import com.prirato.sdk.core.notification.NotificationActivity;
import com.prirato.sdk.core.scene.EnterScene;
import com.prirato.sdk.core.scene.SceneListener;

/** A notification's entry: once loaded its page opens and the notification's Activity ends; a failure ends it too. */
public class NotificationSceneListener implements SceneListener {
    private final NotificationActivity activity;
    private final EnterScene scene;

    public NotificationSceneListener(NotificationActivity activity, EnterScene scene) {
        this.activity = activity;
        this.scene = scene;
    }

    @Override
    public void onLoaded() {
        // Shows the scene before finishing the Activity, in that order.
        scene.showScene();
        activity.finish();
    }

    @Override
    public void onLoadFailed(RichOXH5Error error) {
        // On failure nothing is shown; the Activity closes.
        activity.finish();
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onClick() {
    }
}
