package com.lorvirio.higngame;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.dataflyer.DataFlyerHelper;
import com.prirato.base.manager.RoxCore;
import com.prirato.base.manager.UserManager;
import com.prirato.sdk.core.helper.AdManager;
import com.prirato.strategy.normal.stats.StrategyStats;
import com.prirato.toolbox.api.PiggyBankApi;
import com.prirato.toolbox.api.PrivacyApi;
import com.satori.sdk.io.event.core.openapi.EventIoHolder;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.internal.adconfig.ConfigRequest;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import standin.RoxRoutes;
import standin.StandInServer;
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
        RoxCore.instance = null;
        UserManager.instance = null;
        DataFlyerHelper.instance = null;
        PiggyBankApi.instance = null;
        PrivacyApi.instance = null;
        StrategyStats.instance = null;
        reset(TorneRelAds.class, "sdkCore", null);
        reset(ConfigRequest.class, "instance", null);
        reset(AdManager.class, "instance", null);
        try {
            StandInServer server = StandInServer.start();
            server.clearRequests();
            server.set(RoxRoutes.REPLY, CONFIG_REPLY);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** The game server's config reply at the start: every endpoint on the stand-in server. */
    public static final String CONFIG_REPLY = "{\"\":{\"\":\"http://127.0.0.1:" + StandInServer.PORT + "/rox/\"}}";

    /** The stand-in server, once the app's start has initialised the SDK through it. */
    public static StandInServer startedServer() throws Exception {
        await(PriraTo::hasInitiated);
        return StandInServer.start();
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

    /** A callback that keeps what it is called with; await() waits for the call. */
    public static class Answer<T> implements CommonCallback<T> {
        public volatile T result;
        public volatile Integer code;
        public volatile String msg;
        private volatile int calls;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            calls++;
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
            calls++;
        }

        public Answer<T> await() throws Exception {
            TestGameApplication.await(() -> calls > 0);
            return this;
        }
    }
}
