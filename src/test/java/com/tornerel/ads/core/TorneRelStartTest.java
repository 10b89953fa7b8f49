/*
 * Robolectric tests that start the SDK against the server from StandInServer.start() and check the
 * results through the emitted event records and the server's request log. They cover how the
 * global config is fetched, stored in the files directory and reused on a later start, and how a
 * failed fetch is tried again. They also cover how an ad unit's config is parsed, kept and capped
 * by recorded shows, and what the debug page lists. Each test first waits for the init-end event
 * of its own start, matched by its "cf" field, because an SDK from an earlier test may still
 * report one late.
 */
package com.tornerel.ads.core;

import static com.lorvirio.higngame.TestGameApplication.await;
import static com.lorvirio.higngame.TestGameApplication.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.satori.sdk.io.event.core.openapi.EventIoHolder;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.internal.adconfig.ConfigRequest;
import com.tornerel.ads.core.internal.adconfig.model.AdUnit;
import com.tornerel.ads.core.internal.adconfig.model.LineItemConfig;
import com.tornerel.ads.core.internal.adcore.SdkCore;
import com.tornerel.ads.core.internal.debug.DebugActivity;
import com.tornerel.ads.core.internal.record.AdShowRecorder;
import com.tornerel.ads.core.internal.utils.SpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;
import standin.TorneRelRoutes;

@RunWith(RobolectricTestRunner.class)
public class TorneRelStartTest {
    /**
     * Ad unit reply with two line items. c1 has priority 1, eCPM "2.5" and an impression cap with
     * key_enable 1 and key_count 2. c2 has priority 2, no eCPM and header_bidding "1". The unit's
     * request_timeout of 5 shows up on c1 as 5000.
     */
    static final String UNIT = "{\"name\":\"inter\",\"ad_type\":2,\"request_timeout\":5,\"line_items\":["
            + "{\"id\":\"c1\",\"name\":\"first\",\"ad_type\":2,\"priority\":1,\"ecpm\":\"2.5\",\"lineitem_id\":\"li1\","
            + "\"network\":{\"id\":56,\"class\":\"none\",\"param\":{\"adunit_id\":\"tp-1\"}},"
            + "\"imp_cap\":{\"key_enable\":1,\"key_count\":2,\"key_type\":\"h\"}},"
            + "{\"id\":\"c2\",\"name\":\"second\",\"ad_type\":2,\"priority\":2,\"lineitem_id\":\"li2\","
            + "\"network\":{\"id\":56,\"class\":\"none\",\"param\":{\"adunit_id\":\"tp-2\",\"header_bidding\":\"1\"}}}]}";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The init result that this start reported (an earlier test's SDK may still report one late). */
    private static EventIoHolder.Event initEnd(String source) throws Exception {
        // await only reports that the condition held, so the matching event is looked up a second
        // time to return it.
        await(() -> findInitEnd(source) != null);
        return findInitEnd(source);
    }

    /**
     * Scans every med_sdk_init_end event and returns the first whose "cf" field equals source, or
     * null if none does; calling equals on source keeps events without a "cf" field from throwing.
     */
    private static EventIoHolder.Event findInitEnd(String source) {
        for (EventIoHolder.Event event : events("med_sdk_init_end")) {
            if (source.equals(event.fields.get("cf"))) {
                return event;
            }
        }
        return null;
    }

    /**
     * A first start reports cf "1". The restart in the same process reports "2", and a start whose
     * global request fails reports "".
     */
    private static EventIoHolder.Event initEnd() throws Exception {
        return initEnd("1");
    }

    /**
     * The first start must request the global config exactly once, write it to the files
     * directory, and create a uuid and a first launch time. A second onCreate must make no global
     * request and must keep both values.
     */
    @Test
    public void startFetchesStoresAndAppliesTheGlobalConfig() throws Exception {
        assertEquals("", new SdkCore().getOAID()); // an SDK that never started (another process) has no id
        StandInServer server = StandInServer.start();
        assertEquals(1, initEnd().fields.get("res"));
        assertFalse(events("med_app_start").isEmpty());
        assertEquals(1, server.requests("/tornerel/v3/ska/skc").size());
        assertTrue(new File(app.getFilesDir(), "adsdk_hidden_global_v3.txt").exists());
        String uid = SpUtil.getDefault().getString("uuid");
        long firstLaunch = SpUtil.getDefault().getLong("first_launch_time");
        assertFalse(uid.isEmpty());

        // Sends ten events through the SDK's data flyer, then waits until the server has seen at
        // least one request on the events path; how many events go into one request is not
        // checked.
        for (int i = 0; i < 10; i++) {
            ((SdkCore) TorneRelAds.getDefault()).getDataFlyer().sendEvent("{\"neid\":3000}");
        }
        await(() -> !server.requests("/tornerel/events").isEmpty());

        // Runs the application's onCreate again in the same process, which gives a second start
        // whose init-end event carries cf "2".
        app.onCreate();
        assertEquals(1, initEnd("2").fields.get("res"));
        assertTrue(server.requests("/tornerel/v3/ska/skc").isEmpty());
        assertEquals(uid, TorneRelAds.getDefault().getUid());
        assertEquals(firstLaunch, SpUtil.getDefault().getLong("first_launch_time"));
    }

    @Test
    public void aFailedGlobalRequestIsRetriedLater() throws Exception {
        StandInServer server = StandInServer.start();
        initEnd();
        // Deleting the stored config means the next start has nothing on disk and must ask the
        // server, which is set to answer 500 so that request fails with res 13.
        new File(app.getFilesDir(), "adsdk_hidden_global_v3.txt").delete();
        server.set(TorneRelRoutes.GLOBAL_CODE, "500");
        app.onCreate();
        assertEquals(13, initEnd("").fields.get("res"));
        server.set(TorneRelRoutes.GLOBAL_CODE, null);
        // The count is taken before the clock moves so that the wait below expects exactly one
        // more request, the retry.
        int requests = server.requests("/tornerel/v3/ska/skc").size();
        // Advances the main looper's clock by two minutes so a delayed retry runs without real
        // waiting; the test only bounds the delay at two minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        await(() -> server.requests("/tornerel/v3/ska/skc").size() == requests + 1);
        await(() -> new File(app.getFilesDir(), "adsdk_hidden_global_v3.txt").exists());
    }

    @Test
    public void anAdUnitConfigIsFetchedKeptAndCapped() throws Exception {
        StandInServer server = StandInServer.start();
        initEnd();
        server.set(TorneRelRoutes.AD_UNIT + "unit-1", UNIT);
        AdUnit first = requestAdUnit("unit-1");
        // With no show recorded yet, both line items pass the filter.
        assertEquals(2, first.filterLineItems(null).size());
        LineItemConfig capped = first.getLineItem("c1");
        assertEquals(2.5f, capped.getEcpm(), 0);
        assertTrue(first.getLineItem("c2").isHeaderBidding());
        assertEquals(5000, capped.getRequestTimeOut());
        // Removes the network param from a copy of c1 to check that fromJson still parses it and
        // that two such parses compare equal.
        JSONObject withoutParams = new JSONObject(UNIT).getJSONArray("line_items").getJSONObject(0);
        withoutParams.getJSONObject("network").remove("param");
        assertTrue(LineItemConfig.fromJson(withoutParams).equals(LineItemConfig.fromJson(withoutParams)));

        // The second request for the same unit must be served without a new call to the medc path,
        // so the server count stays at 1.
        assertNotNull(requestAdUnit("unit-1"));
        assertEquals(1, server.requests("/tornerel/v3/ska/medc").size());

        // One recorded show is under c1's key_count of 2, so c1 still passes. The second show
        // reaches the cap, which leaves only c2.
        AdShowRecorder.getInstance().record(capped);
        assertEquals(2, first.filterLineItems(null).size());
        AdShowRecorder.getInstance().record(capped);
        assertEquals("c2", first.filterLineItems(null).get(0).getConfigId());
        assertEquals(1, first.filterLineItems(null).size());
    }

    @Test
    public void theDebugPageShowsTheAppIdAndUnits() throws Exception {
        StandInServer server = StandInServer.start();
        initEnd();
        server.set(TorneRelRoutes.AD_UNIT + "unit-1", UNIT);
        requestAdUnit("unit-1");
        TorneRelAds.getDefault().showDebugPage();
        // Robolectric records the started activity instead of launching it, so the page is built
        // from that intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        DebugActivity page = Robolectric.buildActivity(DebugActivity.class, started).setup().get();
        String text = textOf(page);
        // The page text must hold the app id "hg-tornerel-app" and the id of the unit requested
        // above.
        assertTrue(text.contains("hg-tornerel-app"));
        assertTrue(text.contains("unit-1"));
    }

    /**
     * Expects the content view's first child to be a TextView that holds the whole page text; any
     * other view type fails with a ClassCastException.
     */
    private static String textOf(DebugActivity page) {
        android.view.ViewGroup content = page.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    /**
     * Turns the callback-based config request into a blocking call: the callback stores the unit,
     * and the wait ends once it is non-null, so a callback with a null unit leaves the wait
     * unsatisfied.
     */
    static AdUnit requestAdUnit(String id) throws Exception {
        AtomicReference<AdUnit> result = new AtomicReference<>();
        ConfigRequest.getInstance().requestAdUnit(RuntimeEnvironment.getApplication(), id,
                (adUnit, code, msg, flag) -> result.set(adUnit));
        await(() -> result.get() != null);
        return result.get();
    }
}
