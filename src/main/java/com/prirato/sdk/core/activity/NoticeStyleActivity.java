/*
 * Makes the dialog scene's existing web view this Activity's whole content. The static dialogScene
 * must hold a scene with a web view before start, or the Activity finishes at once. A
 * NoticeCallbackImpl lets the page close the Activity, and each finish reports a close while the
 * static scene is set.
 */
package com.prirato.sdk.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.prirato.sdk.core.impl.NoticeCallbackImpl;
import com.prirato.sdk.core.scene.DialogScene;

/** Shows a dialog scene's notice page; its click and close come from the page. */
public class NoticeStyleActivity extends Activity {
    public static DialogScene dialogScene;

    public static void start(Context context) {
        Intent intent = new Intent(context, NoticeStyleActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialogScene == null || dialogScene.webView == null) {
            finish();
            return;
        }
        dialogScene.setDialogRenderCallback(new NoticeCallbackImpl(this));
        // A view can have only one parent, and adding one that already has a parent throws, so the
        // web view is detached from its old parent first.
        if (dialogScene.webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) dialogScene.webView.getParent()).removeView(dialogScene.webView);
        }
        setContentView(dialogScene.webView);
        // Reported only after the web view is set as content.
        dialogScene.reportShown();
    }

    public void reportClick() {
        if (dialogScene != null) {
            dialogScene.reportClick();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (dialogScene != null) {
            dialogScene.reportClose();
        }
    }
}
