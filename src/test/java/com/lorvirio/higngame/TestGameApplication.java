package com.lorvirio.higngame;

import com.satori.sdk.io.event.core.openapi.EventIoHolder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import we.studio.embed.EmbedSDK;

/**
 * The app's real Application for tests. Robolectric keeps one class loader for all tests, so the
 * SDKs' static state of an earlier test is cleared first: every test then starts as a fresh app.
 */
public class TestGameApplication extends GameApplication {

    @Override
    public void onCreate() {
        reset(EmbedSDK.class, "isInit", false);
        reset(EmbedSDK.class, "sEmbedSDK", null);
        reset(EventIoHolder.class, "sHolder", null);
        super.onCreate();
    }

    public static void reset(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The events that the event-io stand-in has tracked under that name. */
    public static List<EventIoHolder.Event> events(String name) {
        List<EventIoHolder.Event> found = new java.util.ArrayList<>();
        for (EventIoHolder.Event event : EventIoHolder.getHolder().getEvents()) {
            if (event.name.equals(name)) {
                found.add(event);
            }
        }
        return found;
    }

    /** Waits up to five seconds for a condition that a worker thread makes true. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
