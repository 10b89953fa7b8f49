/*
 * Tests the JavaScript bridge between a scene's H5 page and native code. Before each test, a scene
 * loads its config from the test server with one rewarded ad unit, is shown, and has its
 * EntranceActivity built. The scene's WebView is then kept. The page's calls are simulated by
 * giving pageMessage URLs to the WebView client's shouldOverrideUrlLoading. Native answers are
 * seen as the WebView's last loaded URL, which contains "cb-" plus the method id for replies, or a
 * pushed code such as 3004.
 */
package com.prirato.sdk.core;

import static com.lorvirio.higngame.TestGameApplication.startedServer;
import static com.prirato.sdk.core.SceneTest.config;
import static com.prirato.sdk.core.SceneTest.idleUntil;
import static com.prirato.sdk.core.SceneTest.pageMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.prirato.sdk.RichOXH5Error;
import com.prirato.sdk.ShareRegisterCallback;
import com.prirato.sdk.core.manager.SdkManager;
import com.prirato.sdk.core.activity.EntranceActivity;
import com.prirato.sdk.core.activity.WebOpenActivity;
import com.prirato.sdk.core.config.SdkConfig;
import com.prirato.sdk.core.interactive.InterActiveInfo;
import com.prirato.sdk.core.interactive.InterActiveListener;
import com.prirato.sdk.core.scene.EnterScene;
import com.prirato.sdk.core.scene.SceneListener;
import com.tornerel.ads.core.testing.TestRewardedVideo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import standin.RoxRoutes;
import standin.StandInServer;
import standin.TorneRelRoutes;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A log of what the scene listener and the share callback were told; tests search it for
     * entries.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private StandInServer server;
    private EnterScene scene;
    private WebView web;

    @Before
    public void openPage() throws Exception {
        // Clears the static last video so that later waits see this test's ad, not one left over
        // from an earlier test.
        TestRewardedVideo.last = null;
        server = startedServer();
        // Records each share's title and image length and reports success. genShareUrl builds its
        // URL from the path and the "from" param, so the reply can be checked.
        SdkManager.getInstance().shareCallback = new ShareRegisterCallback() {
            public void shareContent(String title, String text, byte[] image, ShareResultCallback callback) {
                heard.add("share " + title + " " + image.length);
                callback.onShareResult(true);
            }

            public void genShareUrl(String path, HashMap<String, Object> params, ShareUrlCallback callback) {
                callback.onShareUrl("https://share.example/" + path + "?from=" + params.get("from"));
            }
        };
        // One scene ad unit, named reward, maps to unit id reward-9 with format 1.
        JSONObject config = new JSONObject(config(server, false)).put("scene_adunits", new JSONArray()
                .put(new JSONObject().put("scene_adunit_name", "reward").put("adunit_id", "reward-9").put("ad_format", 1)));
        // The ad unit has one line item whose network class is TestRewardedVideo, so the ad that
        // gets loaded is the test's own controllable video.
        server.set(TorneRelRoutes.AD_UNIT + "reward-9", new JSONObject().put("name", "reward-9").put("ad_type", 4)
                .put("line_items", new JSONArray().put(new JSONObject().put("id", "v1").put("name", "v1").put("ad_type", 4)
                        .put("network", new JSONObject().put("id", 56).put("class", TestRewardedVideo.class.getName())))).toString());
        server.set(RoxRoutes.REPLY, config.toString());
        scene = new EnterScene(app, "entry-1");
        scene.setSceneListener(new SceneListener() {
            public void onLoaded() { heard.add("loaded"); }
            public void onLoadFailed(RichOXH5Error error) { heard.add("failed"); }
            public void onShown() { }
            public void onClose() { }
            public void onClick() { }
        });
        scene.load();
        // The scene must report loaded before showScene. Showing starts EntranceActivity, which is
        // built from the started Intent so the page gets a host.
        idleUntil(() -> heard.contains("loaded"));
        scene.showScene();
        Robolectric.buildActivity(EntranceActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        web = scene.webView;
    }

    /** The page calls the native side; the last JavaScript sent back to the page. */
    private String call(int methodId, JSONObject params) throws Exception {
        // Waits until a reply for this method id has been loaded. String.valueOf guards against a
        // null URL before the first load.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pageMessage(methodId, params));
        idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("cb-" + methodId));
        return shadowOf(web).getLastLoadedUrl();
    }

    private void send(int methodId, JSONObject params) throws Exception {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pageMessage(methodId, params));
        // Runs the main looper once with no wait for a reply, for messages handled straight away
        // or answered by a pushed URL.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        // The wrapper the bridge expects: result true with the parameters under data.
        return new JSONObject().put("result", true).put("data", data);
    }

    @Test
    public void pageStorageDeviceInfoAndServerRequestsAnswerThePage() throws Exception {
        // 1005 stores userData, 1017 reads it back with level 7, and 1021 returns device info that
        // includes connectiontype.
        send(1005, ok(new JSONObject().put("userData", new JSONObject().put("level", 7))));
        assertTrue(call(1017, new JSONObject()).contains("\"level\":7"));
        assertTrue(call(1021, new JSONObject()).contains("connectiontype"));

        server.set(RoxRoutes.REPLY, "{\"played\":1}");
        // 1011 sends a request to the given URL with a sign query parameter and passes the reply
        // body back. 1023 and 1024 pass their replies back too. With serverType 2, the params go
        // as a JSON body.
        assertTrue(call(1011, ok(new JSONObject().put("url", server.url("/rox/play")).put("key", "k")
                .put("param", new JSONObject().put("round", 2)))).contains("played"));
        assertTrue(server.requests("/rox/play").get(0).query.containsKey("sign"));
        assertTrue(call(1023, ok(new JSONObject().put("host", server.url("/rox/http")).put("method", 0)
                .put("params", new JSONObject().put("q", 1)))).contains("played"));
        assertTrue(call(1024, ok(new JSONObject().put("url", server.url("/rox/task")))).contains("played"));
        assertTrue(call(1023, ok(new JSONObject().put("host", server.url("/rox/profile")).put("serverType", 2)
                .put("params", new JSONObject().put("level", 9)))).contains("played"));
        assertTrue(server.requests("/rox/profile").get(0).bodyText().contains("\"level\":9"));
    }

    @Test
    public void linksAppsAndTheAppsHandlersAreReached() throws Exception {
        // 1016 opens the URL in WebOpenActivity. 1026 asks whether a bundle is installed, and this
        // app's own package answers true.
        send(1016, ok(new JSONObject().put("url", server.url("/h5/help.html")).put("title", "Help")));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WebOpenActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(call(1026, ok(new JSONObject().put("bundle", app.getPackageName()))).contains("true"));

        List<String> updates = new ArrayList<>();
        // 1022 calls the updater with type 0 for the coin entry plus its title and count, hence
        // "0coins5".
        SdkConfig.getInstance().fissionInfoUpdater = (type, title, count) -> updates.add(type + title + count);
        send(1022, ok(new JSONObject().put("coin", new JSONObject().put("title", "coins").put("count", 5))));
        assertEquals(List.of("0coins5"), updates);
        // 1018 goes to the WeChat handler, and its true bind result pushes a URL containing 3010.
        SdkConfig.getInstance().weChatHandler = callback -> callback.onBindResult(true);
        send(1018, ok(new JSONObject()));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("3010"));

        // The data-URL image is Base64-decoded before sharing: 3 bytes here and 4 for the SVG
        // below, shown by the recorded lengths.
        send(1010, ok(new JSONObject().put("shareTitle", "Join").put("shareContent", "Play with me")
                .put("shareImage", "data:image/png;base64," + android.util.Base64.encodeToString(new byte[3], android.util.Base64.NO_WRAP))));
        assertTrue(heard.contains("share Join 3"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"shareresult\":true"));
        send(1010, ok(new JSONObject().put("shareTitle", "Photo").put("shareContent", "My score")
                .put("shareImage", "data:image/svg+xml;base64," + android.util.Base64.encodeToString(new byte[4], android.util.Base64.NO_WRAP))));
        assertTrue(heard.contains("share Photo 4"));
        // The share URL comes back JSON-escaped, so its slashes appear as \/.
        assertTrue(call(1013, ok(new JSONObject().put("url", "invite").put("shareParams", new JSONObject().put("from", "u7"))))
                .contains("https:\\/\\/share.example\\/invite?from=u7"));

        List<String> tasks = new ArrayList<>();
        scene.setInterActiveListener(new InterActiveListener() {
            public void initialized(boolean success, InterActiveInfo info) { }
            public void updateStatusFormH5(int taskId, boolean done, int progress) { tasks.add(taskId + ":" + done + ":" + progress); }
            public void updateFromServer(int taskType, boolean success, InterActiveInfo info) { }
        });
        // Status 1 arrives as done = true, with progress passed through as 3.
        send(1025, ok(new JSONObject().put("id", 7).put("status", 1).put("progress", 3)));
        assertEquals(List.of("7:true:3"), tasks);
    }

    @Test
    public void aPreloadedFullScreenAdShowsAndThePageHearsItCloseOrThatAnUnknownOneCantReward() throws Exception {
        // Showing needs the preloaded video to be ready. Once it finishes, the page is pushed 3004
        // with the ad key and canrewarded true. An unknown key gets canrewarded false at once.
        idleUntil(() -> TestRewardedVideo.last != null && TestRewardedVideo.last.innerIsReady());
        send(1003, ok(new JSONObject().put("adunitkey", "reward")));
        idleUntil(() -> TestRewardedVideo.last.playing);
        TestRewardedVideo.last.finish();
        idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("3004"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"adkey\":\"reward\""));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"canrewarded\":true"));
        send(1003, ok(new JSONObject().put("adunitkey", "missing")));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"adkey\":\"missing\""));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"canrewarded\":false"));
    }

    @Test
    public void aPageShowsALoadedAdWithParamsAndHearsItShown() throws Exception {
        idleUntil(() -> TestRewardedVideo.last != null && TestRewardedVideo.last.innerIsReady());
        // 1004 replies success, and by then the video is already playing.
        assertTrue(call(1004, ok(new JSONObject().put("adunitkey", "reward"))).contains("\"success\":true"));
        assertTrue(TestRewardedVideo.last.playing);
    }
}
