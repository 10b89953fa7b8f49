/*
 * Full-screen, title-less screen that spins a loading view while an EnterScene loads for the
 * "entry_id" extra of its intent. Both onCreate and onNewIntent go through loadScene. loadScene
 * keeps the current id in entryId and builds a new scene, with a NotificationSceneListener, only
 * when that id changes. If the first intent carries no id, the activity finishes at once.
 */
package com.prirato.sdk.core.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.prirato.sdk.R;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.notifysend.NotificationSceneListener;
import com.prirato.sdk.core.scene.EnterScene;

public class NotificationActivity extends Activity {

    /**
     * Id of the scene being loaded. It is empty until the first loadScene call and lets later
     * intents with the same id skip reloading.
     */
    public String entryId;

    public View loadingView;
    public RotateAnimation rotateAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug("Notification", " go here on create");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rich_ox_activity_entrance);

        loadScene();

        // loadScene has copied the intent's id into entryId by now, so an intent without
        // "entry_id" ends the activity here.
        if(TextUtils.isEmpty(entryId)) {
            finish();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that loadScene, which reads getIntent(), sees the new extras rather than those
        // of the first launch.
        setIntent(intent);
        Logger.logDebug("Notification", " go here on onNewIntent");
        loadScene();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The spinner is cleared only when the activity is leaving for good; an ordinary pause
        // keeps it running.
        if (isFinishing()) {
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    public final void loadScene() {
        String id = getIntent().getStringExtra("entry_id");

        // On the first load the spinner is set up once; later calls only replace the scene.
        if(TextUtils.isEmpty(entryId)) {
            loadingView = findViewById(R.id.rich_ox_entrance_loading);
            // Makes one full turn around the view's centre every 1000 ms, at constant speed,
            // repeated without end.
            rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setFillAfter(false);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            loadingView.setAnimation(rotateAnimation);
            loadingView.startAnimation(rotateAnimation);

            entryId = id;
            EnterScene newScene = new EnterScene(this, entryId);
            newScene.setSceneListener(new NotificationSceneListener(this, newScene));
            newScene.load();
        } else if(!id.equals(entryId)) {
            entryId = id;
            EnterScene newScene = new EnterScene(this, entryId);
            newScene.setSceneListener(new NotificationSceneListener(this, newScene));
            newScene.load();
        }

    }

}
