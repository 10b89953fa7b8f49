package com.prirato.sdk.core;

import static com.lorvirio.higngame.TestGameApplication.startedServer;
import static com.prirato.sdk.core.SceneTest.config;
import static com.prirato.sdk.core.SceneTest.idleUntil;
import static com.prirato.sdk.core.SceneTest.pageMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lorvirio.higngame.PlayerActivity;
import com.prirato.sdk.RichOXH5Error;
import com.prirato.sdk.core.activity.EntranceActivity;
import com.prirato.sdk.core.activity.NoticeStyleActivity;
import com.prirato.sdk.core.scene.DefaultScene;
import com.prirato.sdk.core.scene.DialogScene;
import com.prirato.sdk.core.scene.FloatScene;
import com.prirato.sdk.core.scene.NativeScene;
import com.prirato.sdk.core.scene.SceneListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.RoxRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EntriesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized so that adds from listener callbacks and reads in the idleUntil conditions do
     * not race if they run on different threads.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    private <S extends DefaultScene> S load(S scene, JSONObject entrance) throws Exception {
        StandInServer server = startedServer();
        server.set(RoxRoutes.REPLY, new JSONObject(config(server, false)).put("scene_entrance_content", entrance).toString());
        scene.setSceneListener(new SceneListener() {
            public void onLoaded() { heard.add("loaded"); }
            public void onLoadFailed(RichOXH5Error error) { heard.add("failed " + error.getMessage()); }
            public void onShown() { heard.add("shown"); }
            public void onClose() { heard.add("close"); }
            public void onClick() { heard.add("click"); }
        });
        scene.load();
        return scene;
    }

    /**
     * Reads the next activity started on the application; every entry type's tap path is expected
     * to land on EntranceActivity.
     */
    private void assertPageOpened() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aFloatingEntryShowsOverThePlayerMovesAndOpensThePage() throws Exception {
        Activity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        FrameLayout container = new FrameLayout(player);
        StandInServer server = StandInServer.start();
        FloatScene scene = load(new FloatScene(player, "entry-1", container),
                new JSONObject().put("style", 2).put("url", server.url("/h5/entry.gif")));
        idleUntil(() -> heard.contains("loaded"));
        // During load the float scene puts its view into the given container, and the click
        // further down goes to that child.
        assertEquals(1, container.getChildCount());
        scene.setUnityPosition(8);
        // The test expects showUnity to attach the container to a parent and make it visible, and
        // hideUnity to set it to GONE.
        scene.showUnity();
        idleUntil(() -> container.getParent() != null);
        assertEquals(View.VISIBLE, container.getVisibility());
        scene.hideUnity();
        idleUntil(() -> container.getVisibility() == View.GONE);
        // Even while hidden, a click on the entry view must still open the page.
        container.getChildAt(0).performClick();
        assertPageOpened();
    }

    @Test
    public void anAnimatedFloatingEntryLoads() throws Exception {
        Activity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        FrameLayout container = new FrameLayout(player);
        // the stand-in answers /rox/ with JSON: an animation without image assets
        load(new FloatScene(player, "entry-1", container),
                new JSONObject().put("style", 3).put("url", StandInServer.start().url("/rox/shine.json")));
        // Waits for any event rather than for loaded, so a failure also ends the wait and then
        // shows up in the exact-list assertion.
        idleUntil(() -> !heard.isEmpty());
        assertEquals(List.of("loaded"), heard);
    }

    @Test
    public void aNativeEntryGivesItsInfoAndItsViewsOpenThePage() throws Exception {
        // The native entry has no URL; its text fields come back through getNativeInfo once
        // loaded.
        NativeScene scene = load(new NativeScene(app, "entry-1"), new JSONObject().put("style", 1)
                .put("title", "Win coins").put("desc", "Every day").put("cta", "Go"));
        idleUntil(() -> heard.contains("loaded"));
        assertEquals("Win coins", scene.getNativeInfo().getTitle());
        Button go = new Button(app);
        ArrayList<View> clicks = new ArrayList<>();
        clicks.add(go);
        // After registerViewList, a tap on any view in the click list opens the page.
        scene.registerViewList(new FrameLayout(app), clicks);
        go.performClick();
        assertPageOpened();
    }

    @Test
    public void aDialogEntryRendersShowsItsNoticeAndLogsIn() throws Exception {
        StandInServer server = StandInServer.start();
        DialogScene scene = load(new DialogScene(app, "entry-1"),
                new JSONObject().put("style", 1).put("url", server.url("/h5/dialog.html")));
        // The web view only exists once loading has started, so the test waits for it before
        // handing the client a page message.
        idleUntil(() -> scene.webView != null);
        // This feeds a message to the client as if the page had sent it; the test then expects
        // loaded to be reported.
        shadowOf(scene.webView).getWebViewClient().shouldOverrideUrlLoading(scene.webView,
                pageMessage(1002, new JSONObject().put("result", true).put("data", new JSONObject())));
        idleUntil(() -> heard.contains("loaded"));
        scene.setDialogCallback(() -> heard.add("login"));
        // showDialog starts NoticeStyleActivity, which is built from that intent so the next page
        // message can finish it.
        scene.showDialog();
        Intent started = shadowOf(app).getNextStartedActivity();
        NoticeStyleActivity notice = Robolectric.buildActivity(NoticeStyleActivity.class, started).setup().get();
        // After this message the test expects the dialog callback, a click event and the notice
        // activity finishing.
        shadowOf(scene.webView).getWebViewClient().shouldOverrideUrlLoading(scene.webView, pageMessage(1102,
                new JSONObject().put("result", true).put("data", new JSONObject().put("clicktype", 1))));
        idleUntil(() -> heard.contains("login"));
        assertTrue(notice.isFinishing());
        assertTrue(heard.contains("click"));
    }
}
