/*
 * Tests the PriraTo facade against the server from TestGameApplication.startedServer, by which
 * time the SDK has already initialised, as the first test asserts. The tests cover input checks in
 * init, the signed one-time user-id report, app events and their retries, encrypted event batches
 * from DataFlyer, and small helpers. Uploaded batches are decrypted here with the same AES/CBC key
 * and IV that the SDK uses, so their contents can be checked.
 */
package com.prirato.base;

import static com.lorvirio.higngame.TestGameApplication.await;
import static com.lorvirio.higngame.TestGameApplication.startedServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.lorvirio.higngame.TestGameApplication.Answer;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.dataflyer.DataFlyerHelper;
import com.prirato.base.manager.HashHelper;
import com.prirato.base.manager.RoxCore;
import com.prirato.base.util.PreferenceStore;
import com.tornerel.ads.dataflyer.sdkapi.DataFlyer;
import com.tornerel.ads.dataflyer.sdkapi.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.RoxRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PriraToTest {
    /**
     * The fixed path that app-event reports are posted to; the tests count posts by exact match
     * against it.
     */
    private static final String REPORT_PATH = "/rox/XQgTAUAObkcWGB4OBgwEEUAZLxhKCRoKHB1MGgoIMBoR";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appStartInitialisesFromTheConfigAndStartsTheUploader() throws Exception {
        StandInServer server = startedServer();
        assertTrue(PriraTo.hasInitiated());
        assertEquals("higngame", PriraTo.getAppId());
        // Requests have already reached the server during start-up.
        assertFalse(server.requests("/rox/").isEmpty());
        assertTrue(DataFlyerHelper.getInstance().hasInit());
        assertEquals(server.url("/rox/"), CommonHelper.getROXEventUrl(context));
    }

    @Test
    public void initFailsOnEachMissingInput() throws Exception {
        startedServer();
        CommonBuilder noDevice = new CommonBuilder().setAppId("a").setDeviceId("");
        CommonBuilder noApp = new CommonBuilder().setAppId("").setDeviceId("d");
        // Four cases: a null builder, a null context, an empty device id and an empty app id. Each
        // must fail with code -1 before init returns, because the check runs with no await. Each
        // must give its own message, so the set ends with four.
        Object[][] cases = {{context, null}, {null, noApp}, {context, noDevice}, {context, noApp}};
        HashSet<String> messages = new HashSet<>();
        for (Object[] inputs : cases) {
            final Object[] failure = new Object[2];
            PriraTo.init((Context) inputs[0], (CommonBuilder) inputs[1], new InitCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed(int code, String msg) {
                    failure[0] = code;
                    failure[1] = msg;
                }
            });
            assertEquals(-1, failure[0]);
            messages.add((String) failure[1]);
            // This holds even though start-up had initialised the SDK, so a failed init leaves it
            // uninitialised.
            assertFalse(PriraTo.hasInitiated());
        }
        assertEquals(4, messages.size());
    }

    @Test
    public void setUserIdStoresItAndReportsItSignedOnce() throws Exception {
        StandInServer server = startedServer();
        server.set(RoxRoutes.REPLY, "{\"\":0}");
        int before = server.requests("/rox/").size();
        PriraTo.setUserId("u7");
        assertEquals("u7", PriraTo.getUserId());
        // Waits until this stored flag reads true before counting, which the test takes to mean
        // the report has gone out.
        await(() -> PreferenceStore.getInstance().getBoolean(context, "", ""));
        List<StandInServer.Request> requests = server.requests("/rox/");
        assertEquals(before + 1, requests.size());
        // Rebuilds the signature: remove sign, sort the rest of the keys, join them as key=value&
        // with the trailing & kept, append the fission key and hash. For example, {"b":2,"a":1}
        // becomes "a=1&b=2&higngame-fission-key".
        JSONObject signed = new JSONObject(requests.get(before).bodyText());
        String sign = (String) signed.remove("sign");
        StringBuilder text = new StringBuilder();
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Iterator<String> keys = signed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sorted.put(key, signed.get(key));
        }
        for (String key : sorted.keySet()) {
            text.append(key).append('=').append(sorted.get(key)).append('&');
        }
        assertEquals(HashHelper.hash(text + "higngame-fission-key"), sign);

        // A second id sends no new report, and the sleep bounds that check. After the in-memory id
        // is cleared, getUserId still answers u8, so it falls back to a stored copy.
        PriraTo.setUserId("u8");
        Thread.sleep(300);
        assertEquals(before + 1, server.requests("/rox/").size());
        RoxCore.getInstance().userId = null;
        assertEquals("u8", PriraTo.getUserId());
    }

    @Test
    public void appEventsAndEventValuesReachTheServer() throws Exception {
        StandInServer server = startedServer();
        server.set(RoxRoutes.REPLY, "{\"\":\"v9\"}");
        // The numeric value 3 arrives in the body as the string "3".
        PriraTo.reportAppEvent("level_up", 3);
        await(() -> server.requests(REPORT_PATH).size() == 1);
        assertEquals("{\"\":\"3\"}", server.requests(REPORT_PATH).get(0).bodyText());

        Answer<String> value = new Answer<>();
        // The queried value is the one the reply carries.
        PriraTo.queryEventValue("coins", value);
        assertEquals("v9", value.await().result);
    }

    @Test
    public void aReportThatFailsIsPostedThreeTimesInAll() throws Exception {
        StandInServer server = startedServer();
        // With no reply, every post fails. The report is posted three times in total, the sleep
        // confirms no fourth post follows, and the retry map is empty once it gives up.
        server.set(RoxRoutes.REPLY, null);
        PriraTo.reportAppEvent("lost");
        await(() -> server.requests(REPORT_PATH).size() == 3);
        Thread.sleep(300);
        assertEquals(3, server.requests(REPORT_PATH).size());
        assertTrue(RoxCore.getInstance().synchronizedRetryMap.isEmpty());
    }

    @Test
    public void eventsAreUploadedEncryptedAtTheThreshold() throws Exception {
        StandInServer server = startedServer();
        final List<JSONObject> seen = new ArrayList<>();
        // The registered callback receives every event sent.
        PriraTo.registerEventCallback(seen::add);
        // Ten events give exactly one batch holding all ten, with the app id set.
        for (int i = 0; i < 10; i++) {
            DataFlyerHelper.getInstance().sendEvent("{\"n\":" + i + "}");
        }
        await(() -> uploads(server, "/rox/").size() == 1);
        JSONObject batch = uploads(server, "/rox/").get(0);
        assertEquals("higngame", batch.getString("app_id"));
        assertEquals(10, batch.getJSONArray("events").length());
        assertEquals(10, seen.size());
    }

    @Test
    public void aFailedUploadKeepsItsEventsForTheNextInterval() throws Exception {
        StandInServer server = startedServer();
        // A separate DataFlyer with its own key, IV and a one-unit interval. Its first URL has no
        // route, so the first upload fails. After the URL is switched, the single upload that
        // arrives carries both events, the first one first, so failed events are kept for the next
        // try.
        DataFlyer flyer = new DataFlyer(Product.PriraTo_Sdk);
        flyer.setAesEncryptKey("hgEventKey16byte");
        flyer.setAesEncryptIv("hgEventIv16bytes");
        flyer.setEventInterval(1);
        flyer.setEventServerUrl(server.url("/nowhere/"));
        flyer.start(context);
        flyer.sendEvent("{\"n\":1}");
        await(() -> !server.requests("/nowhere/").isEmpty());
        flyer.setEventServerUrl(server.url("/rox/flyer"));
        flyer.sendEvent("{\"n\":2}");
        await(() -> uploads(server, "/rox/flyer").size() == 1);
        JSONArray events = uploads(server, "/rox/flyer").get(0).getJSONArray("events");
        assertEquals(2, events.length());
        assertEquals(1, events.getJSONObject(0).getInt("n"));
    }

    @Test
    public void helpersAnswerFromTheirStoresAndTheDevice() throws Exception {
        StandInServer server = startedServer();
        // Fission values come from the config the app started with.
        assertEquals("higngame-fission-key", PriraTo.getFissionKey());
        assertEquals(server.url("/rox/"), PriraTo.getFissionHostUrl());
        assertEquals("1.0", PriraTo.getVersionName());
        PriraTo.setCountryCode("CN");
        assertEquals("CN", PriraTo.getCountryCode());
        assertFalse(PriraTo.isOversea());
        // A null country falls back to the default locale's country.
        PriraTo.setCountryCode(null);
        assertEquals(java.util.Locale.getDefault().getCountry(), PriraTo.getCountryCode());

        // Only the fingerprint changes between the two checks, so it alone flips the emulator
        // answer from false to true.
        ShadowBuild.setFingerprint("google/raven/raven:14/AP1A/1:user/release-keys");
        ShadowBuild.setModel("Pixel 6 Pro");
        ShadowBuild.setHardware("raven");
        assertFalse(PriraTo.runningOnVm());
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14/user/release-keys");
        assertTrue(PriraTo.runningOnVm());
    }

    /** The event batches that reached the path, decrypted. */
    private static List<JSONObject> uploads(StandInServer server, String path) throws Exception {
        List<JSONObject> batches = new ArrayList<>();
        for (StandInServer.Request request : server.requests(path)) {
            // Keeps only posts to exactly this path with a text/plain body, which is how the
            // batches arrive; other requests are skipped.
            if (request.path.equals(path) && String.valueOf(request.headers.get("content-type")).startsWith("text/plain")) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("hgEventKey16byte".getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec("hgEventIv16bytes".getBytes(StandardCharsets.UTF_8)));
                // The body is Base64 with no line wraps. The key and IV are 16 UTF-8 bytes each,
                // so this is AES-128 in CBC mode with PKCS5 padding, matching what the flyer test
                // sets.
                byte[] plain = cipher.doFinal(Base64.decode(request.bodyText(), Base64.NO_WRAP));
                batches.add(new JSONObject(new String(plain, StandardCharsets.UTF_8)));
            }
        }
        return batches;
    }
}
