package com.lorvirio.higngame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.satori.sdk.io.event.core.openapi.EventIoHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.RoxRoutes;
import standin.StandInServer;

/**
 * Starts the app under Robolectric, its host here: the stand-in server, then the real Application
 * from the manifest and its launcher Activity; prints what the start did. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class Start {

    /** The stand-in server runs before the app starts, with the game server's config reply. */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start().set(RoxRoutes.REPLY, "{\"\":{\"\":\"http://127.0.0.1:" + StandInServer.PORT + "/rox/\"}}");
    }

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.out.println("stand-in server: " + server.url("/"));
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        System.out.println("launcher activity resumed: " + activity.getClass().getName());

        Thread.sleep(2000);
        System.out.println("PriraTo initialised: " + com.prirato.base.PriraTo.hasInitiated());
        System.out.println("advertising id: \"" + GaidUtil.getAdvertisingId(null) + "\"");
        for (EventIoHolder.Event event : EventIoHolder.getHolder().getEvents()) {
            System.out.println("event: " + event);
        }
        for (StandInServer.Request request : server.requests()) {
            System.out.println("server request: " + request.method + " " + request.path + " (" + request.body.length + " bytes)");
        }
    }
}
