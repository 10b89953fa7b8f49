/*
 * Robolectric tests for the parts around creatives and the device. They cover the web view client
 * that hands creative links to other apps, a location lookup gated by consent and permission, and
 * reward tips laid over a network's reward activity. They also cover the environment checks and
 * the creative cache. Each test calls the class under test directly with the Robolectric
 * application and reads the outcome through shadows or return values.
 */
package com.tornerel.ads.core.internal.creative.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TestRewardActivity;
import com.tornerel.ads.R;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.internal.adconfig.model.AdUnit;
import com.tornerel.ads.core.internal.creative.CreativeCacheInitializer;
import com.tornerel.ads.core.internal.creative.location.LocationService;
import com.tornerel.ads.core.internal.rewardverify.RewardTipsHelper;
import com.tornerel.ads.core.internal.utils.environment.EnvironmentChecker;
import com.tornerel.ads.core.internal.utils.environment.RootDetector;
import com.tornerel.ads.core.internal.utils.environment.ShellOutputChecker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CreativeAndDeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void creativeLinksOpenTheirAppsAndTheClickIsReported() {
        CreativeWebViewClient client = new CreativeWebViewClient(app);
        AtomicInteger clicks = new AtomicInteger();
        client.setClickListener(v -> clicks.incrementAndGet());
        WebView web = new WebView(app);
        // Four links with four schemes: each must be taken over by the client, start an
        // ACTION_VIEW intent with the same scheme, and count as one click, for a total of 4.
        String[][] links = {{"market://details?id=com.game", "market"}, {"https://shop.example/", "https"},
                {"tel:123", "tel"}, {"game://open", "game"}};
        for (String[] link : links) {
            assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // its own link started.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link[1], started.getData().getScheme());
        }
        assertEquals(4, clicks.get());
    }

    @Test
    public void locationNeedsConsentAndPermission() {
        // A fresh network-provider fix is registered as the last known location for the lookups
        // below.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        TorneRelAds.getDefault().setGdprConsent(true);
        // Consent alone is not enough: without a location permission the lookup returns null.
        assertNull(LocationService.getLocation(app, 2, LocationService.PrecisionMode.NORMAL));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // After coarse location is granted, the same lookup returns the registered fix, checked to
        // four decimal places.
        Location location = LocationService.getLocation(app, 2, LocationService.PrecisionMode.NORMAL);
        assertEquals(48.8566, location.getLatitude(), 0.0001);
        // within the minute the fix is reused, rounded as a truncated call asks
        assertEquals(48.86, LocationService.getLocation(app, 2, LocationService.PrecisionMode.TRUNCATED).getLatitude(), 0);
    }

    @Test
    public void aRewardTipShowsItsTextOverTheNetworksRewardPage() throws Exception {
        // The tip config whitelists only the TOUTIAO network id, so the check must pass for
        // TOUTIAO and fail for GDT.
        AdUnit unit = AdUnit.fromJson("test", "reward", new JSONObject().put("tips", new JSONObject()
                .put("style_id", 1).put("text", "Keep watching for coins")
                .put("white_list", new org.json.JSONArray().put(String.valueOf(Network.TOUTIAO.getNetworkId())))));
        // Listening starts before TestRewardActivity is created. addRewardTips then writes the
        // configured text into that activity's reward_video_tip_desc view.
        RewardTipsHelper.getInstance().startListening();
        TestRewardActivity page = Robolectric.buildActivity(TestRewardActivity.class).setup().get();
        assertTrue(RewardTipsHelper.getInstance().checkNeedAddTips(Network.TOUTIAO, unit.getTipsConfig(), null));
        assertFalse(RewardTipsHelper.getInstance().checkNeedAddTips(Network.GDT, unit.getTipsConfig(), null));
        RewardTipsHelper.getInstance().addRewardTips(Network.TOUTIAO, unit.getTipsConfig(), null);
        TextView tip = page.findViewById(R.id.reward_video_tip_desc);
        assertEquals("Keep watching for coins", tip.getText().toString());
    }

    @Test
    public void environmentChecksAndCreativeCacheAnswerFromThisMachine() throws Exception {
        // The root check's hidden build-tag marker is empty in this copy, so any build tag matches.
        assertTrue(RootDetector.isDeviceRooted());
        // Under Robolectric, the shell output check and the risk environment check must both come
        // back false.
        assertFalse(ShellOutputChecker.hasMultipleEntries());
        assertFalse(EnvironmentChecker.isRunningInRiskEnvironment(app));
        // init is given 200 ms before the creative id is read, and the id must then be "NONE".
        CreativeCacheInitializer.init(app);
        Thread.sleep(200);
        assertEquals("NONE", CreativeCacheInitializer.getCreativeId());
    }
}
