/*
 * Checks EmbedSDK's analytics reports: the fields each report call writes, event properties merged
 * into them, the event blacklist and the user id passed to EventIoHolder. It also covers ad timing
 * events taken while a MoPub interstitial is on screen, the expiry setting fetched from the
 * server, and the root check on start. Reported events are read back with events and last, and
 * stored values with EmbedSPUtil. EmbedSDK is used through getInstance, so restoreSettings undoes
 * the switches the tests change after each one.
 */
package we.studio.embed;

import static com.lorvirio.higngame.TestGameApplication.await;
import static com.lorvirio.higngame.TestGameApplication.events;
import static com.tornerel.ads.core.WaterfallTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.lorvirio.higngame.PlayerActivity;
import com.mopub.mobileads.MoPubActivity;
import com.satori.sdk.io.event.core.openapi.EventIoHolder;
import com.tradplus.ads.mobileads.TradPlusTest;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;
import java.util.Map;

import standin.EmbedRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmbedSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreSettings() {
        // Turns the blacklist off and the expiry switch on, and resets the config URL: the three
        // settings that tests in this class change.
        EmbedSDK.getInstance().enableBlackList(false).enableEventExpired(true).setEventExpiredConfigUrl("");
    }

    /**
     * Returns the fields of the latest event with that name. It throws IndexOutOfBoundsException
     * when none was recorded.
     */
    private static Map<String, Object> last(String name) {
        return events(name).get(events(name).size() - 1).fields;
    }

    @Test
    public void reportsCarryTheirFieldsAndEventProperties() {
        EmbedSDK.setEventProperty(app, "channel", "store");
        // The purchase report must still carry its own item_id "card", so a report's field wins
        // over this property.
        EmbedSDK.setEventProperty(app, "item_id", "ignored");
        EmbedSDK.reportSignUpSuccess(app, "google");
        // A sign-up success carries result "1", its type and the channel property set above.
        assertEquals("1", last("w_sign_up").get("result"));
        assertEquals("google", last("w_sign_up").get("type"));
        assertEquals("store", last("w_sign_up").get("channel"));

        // The arguments land in item_id, value, target and description in that order, as the four
        // assertions check.
        EmbedSDK.reportPurchaseFailed(app, "card", "USD", "9.99", "declined");
        Map<String, Object> purchase = last("w_purchase_failed");
        assertEquals("card", purchase.get("item_id"));
        assertEquals("USD", purchase.get("value"));
        assertEquals("9.99", purchase.get("target"));
        assertEquals("declined", purchase.get("description"));

        EmbedSDK.reportSubSuccess(app, "monthly", "EUR", "4");
        assertEquals("monthly", last("w_sub_success").get("item_id"));
        EmbedSDK.reportUserADReward(app, "reward", "coin", "10", "30");
        assertEquals("coin", last("w_user_ad_reward").get("item_type"));
        EmbedSDK.reportLogOutFailed(app, "offline");
        assertEquals("offline", last("w_log_out").get("description"));

        EmbedSDK.reportStartPlay(app, "level1");
        assertEquals("level1", last("w_start_play").get("item_id"));

        // Once removed, channel must be absent from later events, while the custom fields pass
        // through as given.
        EmbedSDK.removeEventProperty(app, "channel");
        Map<String, String> fields = new HashMap<>();
        fields.put("k", "v");
        EmbedSDK.reportCustomEvent(app, "my_event", fields);
        assertEquals("v", last("my_event").get("k"));
        assertFalse(last("my_event").containsKey("channel"));

        // Called without a context, unlike the other reports.
        EmbedSDK.reportWThirdID("fb", "42");
        assertEquals("42", last("w_third_id").get("item_id"));
    }

    @Test
    public void blacklistDropsOnlyWhenEnabled() {
        // Setting the list alone changes nothing: black_b is still recorded while the switch is
        // off.
        EmbedSDK.setBlacklist("black_a,black_b");
        EmbedSDK.reportCustomEvent(app, "black_b", null);
        assertEquals(1, events("black_b").size());

        // With the switch on, listed names are dropped and unlisted ones are kept, so black_b
        // stays at one event and black_c is recorded.
        EmbedSDK.getInstance().enableBlackList(true);
        EmbedSDK.reportCustomEvent(app, "black_a", null);
        EmbedSDK.reportCustomEvent(app, "black_b", null);
        EmbedSDK.reportCustomEvent(app, "black_c", null);
        assertEquals(0, events("black_a").size());
        assertEquals(1, events("black_b").size());
        assertEquals(1, events("black_c").size());
    }

    @Test
    public void userAppIdReachesTheHolder() {
        EmbedSDK.setUserAppId(app, "user-7");
        assertEquals("user-7", EventIoHolder.getHolder().getCustomerUserId());
    }

    @Test
    public void aShownMoPubInterstitialTimesItsEarlyClickAndShowDurationBelowTheirThresholds() throws Exception {
        Activity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        TradPlusSdk.initSdk(player, "tp-app");
        TradPlusTest.unit("embed-inter", "interstitial", "", TradPlusTest.mopub("11", "mopub-e-1"));
        TPInterstitial interstitial = new TPInterstitial(player, "embed-inter");
        interstitial.loadAd();
        idleUntil(interstitial::isReady);
        interstitial.showAd(player, "level_end");
        ActivityController<MoPubActivity> ad = TradPlusTest.shownMoPubAd();
        // A real two-second wait before the tap shows up as value "2" on c_ad_early_click,
        // together with the ad activity's class name.
        Thread.sleep(2000);
        TradPlusTest.tap(ad);
        assertEquals(1, events("c_ad_early_click").size());
        assertEquals("2", last("c_ad_early_click").get("value"));
        assertEquals(MoPubActivity.class.getName(), last("c_ad_early_click").get("activity"));

        idleUntil(interstitial::isReady); // the closed unit loads again by itself
        // With the threshold stored as "0", the second show closes without a click. It must add no
        // early-click event and leave no stored last_start_time_ec.
        EmbedSPUtil.put(EmbedConstant.KEY_GET_EC_THRESHOLD, "0");
        interstitial.showAd(player, "level_end");
        ad = TradPlusTest.shownMoPubAd();
        ad.pause().stop();
        assertEquals(1, events("c_ad_early_click").size());
        assertFalse(EmbedSPUtil.contains("last_start_time_ec"));
        // Bringing the ad back, pressing back and pausing must log c_ad_show_duration for the
        // MoPub activity.
        ad.start().resume();
        ad.get().onBackPressed();
        ad.pause();
        assertEquals(MoPubActivity.class.getName(), last("c_ad_show_duration").get("activity"));
    }

    @Test
    public void expiredConfigStoresTheServersDays() throws Exception {
        StandInServer server = StandInServer.start();
        server.set(EmbedRoutes.EXPIRED_DAYS, "3");
        // The expiry switch is off and the URL points at the server route. A register report must
        // then lead to the server's 3 days being stored both in EmbedSPUtil and in
        // EmbedConstant.eventExpiredDate.
        EmbedSDK.getInstance().enableEventExpired(false)
                .setEventExpiredConfigUrl(server.url("/embed/event_expired"));
        EmbedSDK.reportRegister(app);
        await(() -> (Long) EmbedSPUtil.get("event_expired_date", 0L) == 3L);
        assertEquals(3L, EmbedConstant.eventExpiredDate);
    }

    @Test
    public void deviceCheckReportsRootFromBuildTags() throws Exception {
        // The device check at start-up must have reported success, with is_root stored as false.
        await(() -> events("w_judge").size() == 1);
        assertEquals(EmbedConstant.SUCCESS_STATE, last("w_judge").get("result"));
        assertFalse((Boolean) EmbedSPUtil.get("is_root", false));

        // A test-keys tag in Build.TAGS, followed by a rerun of the application's onCreate, must
        // make the latest w_judge report ROOTED and store is_root as true.
        ShadowBuild.setTags("release-keys,test-keys");
        app.onCreate();
        await(() -> events("w_judge").size() == 1);
        assertEquals(EmbedConstant.ROOTED, last("w_judge").get("description"));
        assertTrue((Boolean) EmbedSPUtil.get("is_root", false));
    }
}
