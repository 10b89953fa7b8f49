package com.prirato.sdk.core;

import static com.lorvirio.higngame.TestGameApplication.startedServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirato.base.manager.RoxCore;
import com.prirato.sdk.RichOXH5Error;
import com.prirato.sdk.core.activity.EntranceActivity;
import com.prirato.sdk.core.interactive.InterActiveInfo;
import com.prirato.sdk.core.interactive.InterActiveListener;
import com.prirato.sdk.core.scene.EnterScene;
import com.prirato.sdk.core.scene.SceneListener;
import com.prirato.sdk.core.util.SceneUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.RoxRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    private final SceneListener listener = new SceneListener() {
        public void onLoaded() { heard.add("loaded"); }
        public void onLoadFailed(RichOXH5Error error) { heard.add("failed " + error.getCode() + " " + error.getMessage()); }
        public void onShown() { heard.add("shown"); }
        public void onClose() { heard.add("close"); }
        public void onClick() { heard.add("click"); }
    };

    public static String config(StandInServer server, boolean blank) throws Exception {
        return new JSONObject().put("activity_id", "act-1").put("scene_key", "entry-1").put("blank_activity", blank).put("app_interact", 1)
                .put("scene_landing_h5", server.url("/h5/index.html")).put("scene_adunits", new JSONArray())
                .put("start_time", "2020-01-01 00:00:00").put("end_time", "2099-01-01 00:00:00").toString();
    }

    /**
     * Polls for up to five seconds and throws AssertionError on timeout. Between checks it idles
     * the Robolectric main looper so posted callbacks run, then sleeps 10 ms so work on other
     * threads can progress. The condition is checked before any idling, so one that is already
     * true returns at once.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A page message as the page's bridge hands it over: its queue, base64 of a JSON array. */
    static String pageMessage(int methodId, JSONObject params) throws Exception {
        // The queue holds a single call whose callbackId is cb- plus the method id, so a test can
        // find the native reply to that call by its callback id.
        JSONArray queue = new JSONArray().put(new JSONObject().put("methodId", methodId).put("callbackId", "cb-" + methodId)
                .put("msgType", "call").put("ts", 1).put("params", params));
        return "tornerel://private/setresult/SCENE_FETCHQUEUE&"
                + Base64.encodeToString(queue.toString().getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /**
     * Returns only after the listener has reported loaded, so heard starts with that entry.
     */
    private EnterScene loadedScene(StandInServer server) throws Exception {
        server.set(RoxRoutes.REPLY, config(server, false));
        EnterScene scene = new EnterScene(app, "entry-1");
        scene.setSceneListener(listener);
        scene.load();
        idleUntil(() -> heard.contains("loaded"));
        return scene;
    }

    @Test
    public void aSceneLoadsItsConfigAndServesItsPrefetchedPage() throws Exception {
        StandInServer server = startedServer();
        EnterScene scene = loadedScene(server);
        assertEquals("act-1", scene.getActivityInfo().id);
        assertTrue(scene.isReady());
        assertTrue(scene.isInterActive("act-1"));
        assertFalse(scene.isInterActive("act-2"));
        // The page and its script are written to local files in the background; both must exist
        // before showing so the intercept checks below are served from disk.
        idleUntil(() -> new File(SceneUtils.getLocalFilePath(app, server.url("/h5/index.html"))).exists()
                && new File(SceneUtils.getLocalFilePath(app, server.url("/h5/index.js"))).exists());
        scene.showScene();
        // Building EntranceActivity from the started intent is what creates scene.webView.
        Robolectric.buildActivity(EntranceActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        WebViewClient client = shadowOf(scene.webView).getWebViewClient();
        // Requests for the two prefetched URLs are answered locally, with MIME types text/html and
        // text/javascript.
        assertEquals("text/html", client.shouldInterceptRequest(scene.webView, server.url("/h5/index.html")).getMimeType());
        assertEquals("text/javascript", client.shouldInterceptRequest(scene.webView, server.url("/h5/index.js")).getMimeType());
    }

    @Test
    public void interactiveAndMissionQueriesReachTheServerAndTheListeners() throws Exception {
        StandInServer server = startedServer();
        EnterScene scene = loadedScene(server);
        scene.setInterActiveListener(new InterActiveListener() {
            public void initialized(boolean success, InterActiveInfo info) { heard.add("init " + success + " " + info); }
            public void updateStatusFormH5(int taskId, boolean done, int progress) { heard.add("task " + taskId + " " + progress); }
            public void updateFromServer(int taskType, boolean success, InterActiveInfo info) { heard.add("submit " + success); }
        });
        scene.setMissionListener((type, info) -> heard.add("mission " + type + " " + info.getStatus() + " " + info.getGap()));

        // This one reply serves all four queries below.
        server.set(RoxRoutes.REPLY, "{\"code\":0,\"data\":{\"app_water_trigged\":1,\"app_daily_water\":3,\"app_daily_total\":5,"
                + "\"task_list\":[{\"task_id\":7,\"current_num\":2,\"status\":2}],\"satisified\":0,\"gap\":4,"
                + "\"reward_num\":1,\"custom_data\":{\"app_water_inter\":{\"today_water\":4,\"daily_total\":5}}}}");
        scene.loadInterActiveInfo();
        // heard already holds loaded, so each query adds one entry and the expected sizes run from
        // 2 to 5.
        idleUntil(() -> heard.size() == 2);
        assertTrue(heard.get(1).startsWith("init true") && heard.get(1).contains("current=3"));
        scene.fetchInterActiveTaskStatus(7);
        idleUntil(() -> heard.size() == 3);
        assertEquals("task 7 2", heard.get(2));
        scene.fetchActivityMissionStatus(1, 10);
        idleUntil(() -> heard.size() == 4);
        assertEquals("mission 1 0 4", heard.get(3));
        scene.submitInterActiveTask(7);
        idleUntil(() -> heard.size() == 5);
        assertEquals("submit true", heard.get(4));

        // With this reply both calls report failure, init with false and null info and submit with
        // false. The two calls are not awaited in turn, so their order is open and they are
        // checked with contains.
        server.set(RoxRoutes.REPLY, "{\"code\":5}");
        scene.loadInterActiveInfo();
        scene.submitInterActiveTask(7);
        idleUntil(() -> heard.size() == 7);
        assertTrue(heard.contains("init false null") && heard.contains("submit false"));
    }

    @Test
    public void aSceneLoadFailsWithItsCodes() throws Exception {
        StandInServer server = startedServer();
        EnterScene noEntry = new EnterScene(app, "");
        noEntry.setSceneListener(listener);
        // An empty scene key fails before any request; the assertion reads heard without waiting.
        noEntry.load();
        assertEquals("failed 1000 1003", heard.get(0));

        // With no reply set, the load fails with code 2000 and the message 2001:404.
        server.set(RoxRoutes.REPLY, null);
        EnterScene scene = new EnterScene(app, "entry-1");
        scene.setSceneListener(listener);
        scene.load();
        idleUntil(() -> heard.size() == 2);
        assertEquals("failed 2000 2001:404", heard.get(1));

        // The same scene object is reloaded, here with blank_activity set.
        server.set(RoxRoutes.REPLY, config(server, true));
        scene.load();
        idleUntil(() -> heard.size() == 3);
        assertEquals("failed 2000 2009", heard.get(2));

        // Once RoxCore has no context, load fails at once with 1000 1001, again without waiting.
        RoxCore.getInstance().context = null;
        scene.load();
        assertEquals("failed 1000 1001", heard.get(3));
    }

    @Test
    public void aPageThatNeverRendersTimesOut() throws Exception {
        EnterScene scene = loadedScene(startedServer());
        scene.showScene();
        EntranceActivity page = Robolectric.buildActivity(EntranceActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // Advancing the main looper's clock by 16 seconds with no render message lets the page's
        // timeout fire, which finishes the activity and reports close.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        assertTrue(page.isFinishing());
        assertTrue(heard.contains("close"));
    }

    @Test
    public void thePageShowsAnswersTheBridgeAndCloses() throws Exception {
        StandInServer server = startedServer();
        EnterScene scene = loadedScene(server);
        scene.showScene();
        Intent started = shadowOf(app).getNextStartedActivity();
        EntranceActivity page = Robolectric.buildActivity(EntranceActivity.class, started).setup().get();
        WebView web = scene.webView;
        assertEquals(server.url("/h5/index.html"), shadowOf(web).getLastLoadedUrl());

        // The reply to this call is delivered by loading a URL that contains
        // _handleMessageFromNative, its callback id cb-1001 and the text higngame.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pageMessage(1001, new JSONObject()));
        idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("_handleMessageFromNative"));
        String reply = shadowOf(web).getLastLoadedUrl();
        assertTrue(reply.contains("cb-1001") && reply.contains("higngame"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                pageMessage(1002, new JSONObject().put("result", true))); // a status without data
        idleUntil(() -> heard.contains("shown"));
        // After this message the test expects close and the page activity finishing.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pageMessage(1007, new JSONObject().put("result", true)));
        idleUntil(() -> heard.contains("close"));
        assertTrue(page.isFinishing());
        // The full list pins the order, with click recorded before shown.
        assertEquals(List.of("loaded", "click", "shown", "close"), heard);
    }
}
