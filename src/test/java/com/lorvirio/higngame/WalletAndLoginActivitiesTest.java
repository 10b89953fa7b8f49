/*
 * Robolectric tests for two activities: the wallet-binding web page and the host-app login page.
 * Each test launches its activity through the class's static start method, takes the started
 * Intent from the application shadow and builds the activity from it, so the launch path is the
 * one under test. Results come back through Answer callbacks whose await() gives the success value
 * or the failure code. The test server's reply is set before each step, so the activity's network
 * call gets a known answer.
 */
package com.lorvirio.higngame;

import static com.lorvirio.higngame.TestGameApplication.await;
import static com.lorvirio.higngame.TestGameApplication.startedServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.lorvirio.higngame.TestGameApplication.Answer;
import com.prirato.base.activity.VirtualActivity;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.RoxRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WalletAndLoginActivitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Goes through BRWalletAuthActivity.start rather than building the activity directly, so the
     * extras that start puts on the Intent, including the type, reach the activity. setup() drives
     * it to resumed, so the WebView has already been given its first URL.
     */
    private BRWalletAuthActivity openWallet(int type) {
        BRWalletAuthActivity.start(app, type);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(BRWalletAuthActivity.class, started).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.wallet_h5_author_webview);
    }

    @Test
    public void bindOnTheWalletPageBindsReportsAndFinishes() throws Exception {
        StandInServer server = startedServer();
        server.set(RoxRoutes.REPLY, "{\"\":true}");
        final Answer<Boolean> bind = new Answer<>();
        BRWalletAuthActivity.setWalletBindCallback(new WalletBindCallback() {
            @Override
            public void onSuccess() {
                bind.onSuccess(true);
            }

            @Override
            public void onFailed(int code, String msg) {
                bind.onFailed(code, msg);
            }
        });
        // Type 0 loads the authentication page checked next, and type 1 loads the site root, as
        // checked further down.
        BRWalletAuthActivity activity = openWallet(0);
        WebView web = webView(activity);
        assertEquals("https://wallet.pagsmile.com/authenticationYS", shadowOf(web).getLastLoadedUrl());
        // Takes a snapshot of the request count, so later checks measure only what bindSuc sends.
        int before = server.requests("/rox/").size();

        // With a page on a foreign host reported as started, bindSuc must send nothing. The sleep
        // gives a background request 300 ms to arrive before the count is compared, so this
        // negative check is bounded by that wait.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://evil.example.com/", null);
        activity.bindSuc("uuid-1");
        Thread.sleep(300);
        assertEquals(before, server.requests("/rox/").size());

        // Once a page on the wallet host has started, the same call goes through: the callback
        // succeeds, the report body carries the uuid, and the activity finishes.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://wallet.pagsmile.com/bind", null);
        activity.bindSuc("uuid-1");
        assertEquals(Boolean.TRUE, bind.await().result);
        // get(before) is the first request sent after the snapshot.
        assertEquals("{\"\":\"uuid-1\"}", server.requests("/rox/").get(before).bodyText());
        await(activity::isFinishing);

        // The second activity gets a different reply and a new callback, which is a static setter
        // and so must be replaced before launch. The test expects code 7 from the reply to reach
        // onFailed, and the page still finishes.
        server.set(RoxRoutes.REPLY, "{\"\":7}");
        final Answer<Boolean> failed = new Answer<>();
        BRWalletAuthActivity.setWalletBindCallback(new WalletBindCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(int code, String msg) {
                failed.onFailed(code, msg);
            }
        });
        BRWalletAuthActivity other = openWallet(1);
        assertEquals("https://wallet.pagsmile.com/", shadowOf(webView(other)).getLastLoadedUrl());
        // The root of the wallet host is enough for the bind to proceed.
        shadowOf(webView(other)).getWebViewClient().onPageStarted(webView(other), "https://wallet.pagsmile.com/", null);
        other.bindSuc("uuid-2");
        assertEquals(Integer.valueOf(7), failed.await().code);
        await(other::isFinishing);
    }

    @Test
    public void backAndCloseFinishTheWalletPage() {
        // Both the back button and the close button finish the page synchronously, so isFinishing
        // is asserted at once without awaiting.
        BRWalletAuthActivity first = openWallet(0);
        first.findViewById(R.id.wallet_h5_author_webview_back).performClick();
        assertTrue(first.isFinishing());
        BRWalletAuthActivity second = openWallet(0);
        second.findViewById(R.id.wallet_h5_author_webview_colse).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void loginThroughTheHostAppLogsInWithItsToken() throws Exception {
        StandInServer server = startedServer();
        server.set(RoxRoutes.REPLY, "{\"\":{\"\":\"u42\"}}");
        // The host package is stored before launch. The request asserted below takes its action
        // from that package plus ".activity.request" and is addressed to that package.
        PreferenceStore.getInstance().putString(app, "com.sheep.config.game.share", "host_package_name", "com.host.app");
        Answer<ROXUserInfo> login = new Answer<>();
        // The callback is a static field, so it is set before each start.
        VirtualActivity.callback = login;
        VirtualActivity.start();
        Intent started = shadowOf(app).getNextStartedActivity();
        VirtualActivity activity = Robolectric.buildActivity(VirtualActivity.class, started).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // On creation the activity starts the host app for a result.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.host.app.activity.request", request.getAction());
        assertEquals("com.host.app", request.getPackage());

        // The host's OK result with these extras makes the activity log in. The user id from the
        // server reply reaches the callback, and the activity finishes.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("host_package_name", "com.host.app")
                .putExtra("wechat_app_id", "wx-app")
                .putExtra("wechat_open_id", "wx-open"));
        assertEquals("u42", login.await().result.getUserId());
        assertTrue(activity.isFinishing());

        Answer<ROXUserInfo> canceled = new Answer<>();
        VirtualActivity.callback = canceled;
        VirtualActivity.start();
        VirtualActivity second = Robolectric.buildActivity(VirtualActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // A canceled result with no data is reported as a failure whose code is RESULT_CANCELED
        // itself, and the activity still finishes.
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Integer.valueOf(Activity.RESULT_CANCELED), canceled.await().code);
        assertTrue(second.isFinishing());
    }
}
