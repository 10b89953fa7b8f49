/*
 * Checks, under Robolectric, what the app's start reports and which ids it exposes. The first test
 * launches the player activity and counts the start events. It then runs the Application's
 * onCreate again to show that the install event is not repeated. The second test checks that the
 * open UDID is non-empty and stable across a restart, that the advertising id is empty, and
 * samples the ad type and network code mappings.
 */
package com.lorvirio.higngame;

import static com.lorvirio.higngame.TestGameApplication.await;
import static com.lorvirio.higngame.TestGameApplication.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import we.studio.embed.EmbedSDK;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSendsFirstInstallOnceAndAppStartEachTime() throws Exception {
        Robolectric.buildActivity(PlayerActivity.class).setup();
        assertEquals(1, events("w_first_install").size());
        assertEquals(1, events("w_app_start").size());
        assertEquals(1, events("w_offset_acquire").size());
        // The root check reports from its own thread, so this waits up to five seconds instead of
        // asserting at once.
        await(() -> events("w_judge").size() == 1);

        // The test application's onCreate clears the event holder and the SDK state first, so
        // these counts cover the second start alone. First install is 0 because the settings files
        // are not part of that reset.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(0, events("w_first_install").size());
        assertEquals(1, events("w_app_start").size());
    }

    @Test
    public void idsAreStableAndMapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String udid = EmbedSDK.getOpenUdid(app);
        assertFalse(udid.isEmpty());
        assertEquals(udid, EmbedSDK.getOpenUdid(app));
        app.onCreate();
        // The UDID read before the restart must equal the one GaidUtil gives after it.
        assertEquals(udid, GaidUtil.GetOpenUdid(app));

        final String[] gaid = new String[1];
        // The advertising id is read on a separate thread, and the test expects it to be empty
        // here.
        Thread thread = new Thread(() -> gaid[0] = GaidUtil.getAdvertisingId(app));
        thread.start();
        thread.join();
        assertEquals("", gaid[0]);

        // Sample mappings: ad type "1" gives "0", "8" gives "6" and "5" gives "4"; network code
        // "1" gives "9" and "1000" gives "99".
        assertEquals("0", ADs.transType("1"));
        assertEquals("6", ADs.transType("8"));
        assertEquals("4", ADs.transType("5"));
        assertEquals("9", ADs.transSdkName("1"));
        assertEquals("99", ADs.transSdkName("1000"));
    }
}
