/*
 * Tests the notification path in three stages. A notification config is stored in PreferenceStore,
 * a broadcast to NotificationReceiver posts the matching notification, and NotificationActivity,
 * opened from the notification's content intent, loads the entry scene. storeConfig writes one
 * notification for act-1 with a single time window and the entry entry-1, and broadcast builds an
 * intent naming that activity and window. Posting marks the stored entry as shown, and a second
 * broadcast for the same window posts nothing.
 */
package com.prirato.sdk.core.notification;

import static com.lorvirio.higngame.TestGameApplication.await;
import static com.lorvirio.higngame.TestGameApplication.startedServer;
import static com.prirato.sdk.core.SceneTest.config;
import static com.prirato.sdk.core.SceneTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.prirato.base.util.PreferenceStore;
import com.prirato.sdk.core.activity.EntranceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.RoxRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * The preference file and key that the receiver reads the stored config from.
     */
    private static final String FILE = "rich_ox_notification_path";
    private static final String KEY = "rich_ox_notification_value";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The style selects the layout: the tests use 2 with a big text check and 3 with a big picture
     * check. An empty smallIcon leaves the app's own icon in place.
     */
    private void storeConfig(StandInServer server, int style, String smallIcon) throws Exception {
        JSONObject notification = new JSONObject().put("activity_id", "act-1").put("title", "Your coins").put("body", "Collect")
                .put("small_icon", smallIcon).put("large_icon", server.url("/h5/large.gif"))
                .put("style", style).put("big_text", "Collect today's coins before midnight")
                .put("big_picture", server.url("/h5/picture.gif"))
                .put("time_duration", new JSONArray().put(new JSONObject().put("id", 1).put("start_time", "1000").put("end_time", "2000")))
                .put("entry_id", new JSONArray().put("entry-1"));
        PreferenceStore.getInstance().putString(app, FILE, KEY,
                new JSONObject().put("date", "2026_12_18").put("notification_list", new JSONArray().put(notification)).toString());
    }

    private static Intent broadcast() {
        // The extras must match the stored activity_id and the window's start and end times,
        // passed as longs.
        return new Intent().putExtra("nf_activity_id", "act-1").putExtra("nf_time_start", 1000L).putExtra("nf_time_end", 2000L);
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aBroadcastPostsItsNotificationOnceAndATapOpensTheEntry() throws Exception {
        StandInServer server = startedServer();
        storeConfig(server, 2, server.url("/h5/small.gif"));
        new NotificationReceiver().onReceive(app, broadcast());
        // Posting happens off the calling thread, so the test waits with await.
        await(() -> shadowOf(manager()).getAllNotifications().size() == 1);
        Notification posted = shadowOf(manager()).getAllNotifications().get(0);
        assertEquals("Your coins", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Collect today's coins before midnight", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The stored config is rewritten with the notification marked as shown.
        assertTrue(PreferenceStore.getInstance().getString(app, FILE, KEY).contains("\"shown\":true"));

        new NotificationReceiver().onReceive(app, broadcast());
        // When nothing is posted there is no event to wait for, so the test sleeps briefly and
        // then checks the count is still one.
        Thread.sleep(300);
        assertEquals(1, shadowOf(manager()).getAllNotifications().size());

        // The tap loads the entry scene, so the reply must be a scene config.
        server.set(RoxRoutes.REPLY, config(server, false));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        // NotificationActivity finishes itself after starting the entrance page.
        idleUntil(opened::isFinishing);
        assertEquals(EntranceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBigPictureNotificationAndAFailedEntry() throws Exception {
        StandInServer server = startedServer();
        storeConfig(server, 3, "");
        new NotificationReceiver().onReceive(app, broadcast());
        await(() -> shadowOf(manager()).getAllNotifications().size() == 1);
        Notification posted = shadowOf(manager()).getAllNotifications().get(0);
        assertTrue(posted.extras.containsKey(Notification.EXTRA_PICTURE));
        assertNotNull(posted.getSmallIcon()); // without its own small icon it shows the app's

        // With no reply the scene load fails, yet the activity still finishes.
        server.set(RoxRoutes.REPLY, null);
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
        idleUntil(opened::isFinishing);
    }
}
