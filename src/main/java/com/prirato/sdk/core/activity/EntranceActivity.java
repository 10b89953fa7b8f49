/*
 * Shows the scene the caller put in the static field before calling start. onCreate copies it,
 * starts an endless spinner, asks the scene for its content view with a render callback, then
 * hands the scene this Activity, a window holder and an exit callback before adding the view full
 * size. The render callback hides the spinner on success, then marks the scene rendered, shown and
 * playing. On failure it finishes instead. Resume and pause pass through to the scene, and finish
 * reports the close.
 */
package com.prirato.sdk.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.prirato.sdk.R;
import com.prirato.sdk.core.callback.ExitCallback;
import com.prirato.sdk.core.config.StatusCallback;
import com.prirato.sdk.core.impl.ActivityWindowHolder;
import com.prirato.sdk.core.scene.DefaultScene;

/**
 * A scene's full page: a spinner while the page renders, then the page. A render result from the
 * page shows it (the scene hears shown and starts play), a failure or the page's close finishes.
 */
public class EntranceActivity extends Activity {
    /**
     * Static, so it outlives any one Activity instance. It is read in onCreate, so it must be set
     * before start.
     */
    public static DefaultScene scene;
    private DefaultScene shownScene;

    public static void start(Context context) {
        Intent intent = new Intent(context, EntranceActivity.class);
        // A context that is not an Activity has no task to launch into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rich_ox_activity_entrance);
        // Kept per instance so lifecycle calls and finish act on the scene this Activity shows,
        // even if the static field is replaced later.
        shownScene = scene;
        if (shownScene == null) {
            finish();
            return;
        }
        final View loading = findViewById(R.id.rich_ox_entrance_loading);
        // Turns around the view's own centre (half its width and height), one full turn per 1000
        // ms, repeating until clearAnimation.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        loading.startAnimation(spin);
        View page = shownScene.generateContentView(new StatusCallback() {
            @Override
            public void status(final boolean success, int code, String msg) {
                // runOnUiThread runs at once on the UI thread and posts otherwise, so the view
                // changes and finish below happen on the UI thread whichever thread calls status.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            finish();
                            return;
                        }
                        loading.clearAnimation();
                        loading.setVisibility(View.GONE);
                        shownScene.setRenderStatus(true);
                        shownScene.reportShown();
                        shownScene.play();
                    }
                });
            }
        });
        shownScene.setActivity(this);
        shownScene.renderer.activityHolder = new ActivityWindowHolder(this);
        shownScene.setExitCallback(new ExitCallback() {
            @Override
            public void onExit() {
                finish();
            }
        });
        ((ViewGroup) findViewById(R.id.rich_ox_entrance_container)).addView(page,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shownScene != null) {
            shownScene.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shownScene != null) {
            shownScene.onPause();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // finish can be reached from a render failure, the exit callback or the user. Nulling
        // shownScene means reportClose runs at most once, and later onResume and onPause do
        // nothing.
        if (shownScene != null) {
            shownScene.reportClose();
            shownScene = null;
        }
    }
}
