/*
 * Robolectric tests that drive each ad format through the SDK's waterfall, using test adapters
 * named as network classes in line items. unit publishes an ad unit config on the server under an
 * id, and lineItem builds a line item whose "result" param tells TestInterstitial how a load ends.
 * idleUntil pumps the main looper while config replies arrive from another thread. Each test
 * records listener callbacks as names in heard, then checks that list, the adapters' static logs
 * and the event records. setUp resets TestInterstitial's static state, because those fields live
 * on across tests in the same JVM.
 */
package com.tornerel.ads.core;

import static com.lorvirio.higngame.TestGameApplication.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvirio.higngame.PlayerActivity;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.BannerAdView;
import com.tornerel.ads.core.api.ad.FeedList;
import com.tornerel.ads.core.api.ad.InterstitialAd;
import com.tornerel.ads.core.api.ad.NativeAd;
import com.tornerel.ads.core.api.ad.SplashAd;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.InterstitialAdListener;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.testing.TestAdapters;
import com.tornerel.ads.core.testing.TestInterstitial;
import com.tornerel.ads.core.testing.TestRewardedVideo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.TorneRelRoutes;

@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {
    /**
     * Callback names in arrival order; several tests compare this whole list, so its order
     * matters.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private Activity player;

    @Before
    public void setUp() {
        // A fully set-up PlayerActivity serves as the ads' context and as the activity they show
        // in.
        player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // LOADS, shown, shows and NOTICES are static, so they are cleared here and each test sees
        // only its own loads, shows and bid notices.
        TestInterstitial.LOADS.clear();
        TestInterstitial.shown = null;
        TestInterstitial.shows = 0;
        TestInterstitial.NOTICES.clear();
    }

    /**
     * Every line item gets ad_type 2, ecpm "1", network id 56, the adapter's class name as network
     * class and adunit_id "net-" plus its id. A null result leaves "result" out, which
     * TestInterstitial treats as never answering; the other adapters ignore it.
     */
    static JSONObject lineItem(String id, int priority, String result, Class<?> adapter) throws Exception {
        JSONObject param = new JSONObject().put("adunit_id", "net-" + id);
        if (result != null) {
            param.put("result", result);
        }
        return new JSONObject().put("id", id).put("name", id).put("ad_type", 2).put("priority", priority)
                .put("ecpm", "1").put("lineitem_id", "li-" + id)
                .put("network", new JSONObject().put("id", 56).put("class", adapter.getName()).put("param", param));
    }

    static void unit(String unitId, JSONObject... lineItems) throws Exception {
        unit(unitId, 0, lineItems);
    }

    /**
     * Publishes the unit on the AD_UNIT route plus its id, with a request_timeout of 1 and the
     * given expire_time. The expiry test passes 1 and expects the ad to stop being ready after 1.1
     * s. Later StandInServer.start() calls read back routes set here, so start reaches the same
     * route table.
     */
    static void unit(String unitId, int expireSeconds, JSONObject... lineItems) throws Exception {
        StandInServer.start().set(TorneRelRoutes.AD_UNIT + unitId, new JSONObject().put("name", unitId)
                .put("ad_type", 2).put("request_timeout", 1).put("expire_time", expireSeconds)
                .put("line_items", new JSONArray(lineItems)).toString());
    }

    /** Runs the main looper until the condition holds (the config reply comes from another thread). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline of five seconds, after which the wait fails with "timed out".
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass runs the tasks queued on the main looper, then sleeps 10 ms so other
            // threads can deliver replies before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Every callback appends a fixed name; a load failure appends "failed " plus the error code,
     * for example "failed 0".
     */
    private InterstitialAd interstitial(String unitId) {
        InterstitialAd ad = new InterstitialAd(player);
        ad.setAdUnitId(unitId);
        ad.setAdListener(new InterstitialAdListener() {
            public void onAdLoaded() { heard.add("loaded"); }
            public void onAdShown() { heard.add("shown"); }
            public void onAdClicked() { heard.add("clicked"); }
            public void onAdClosed() { heard.add("closed"); }
            public void onAdFailedToLoad(AdError adError) { heard.add("failed " + adError.getCode()); }
            public void onVideoStarted() { heard.add("video started"); }
            public void onVideoCompleted() { heard.add("video completed"); }
        });
        return ad;
    }

    @Test
    public void anInterstitialLoadsByPriorityAndShowsItsEventsToTheAppAndTheFunnel() throws Exception {
        // "second" is listed first but has priority 2. LOADS must show "first" tried, with no
        // fill, before "second" fills, so load order follows priority and not list order.
        unit("inter-1", lineItem("second", 2, "fill", TestInterstitial.class),
                lineItem("first", 1, "nofill", TestInterstitial.class));
        InterstitialAd ad = interstitial("inter-1");
        ad.loadAd();
        idleUntil(() -> heard.contains("loaded"));
        assertEquals(List.of("first", "second"), TestInterstitial.LOADS);
        assertTrue(ad.isReady());

        // The scene name "level_end" passed here must come back as the source field of the
        // w_ad_show event.
        ad.showAd(player, "level_end");
        idleUntil(() -> heard.contains("shown"));
        // shown is set by TestInterstitial.show, and click and close push those reports through
        // the SDK to the app listener.
        TestInterstitial.shown.click();
        TestInterstitial.shown.close();
        idleUntil(() -> heard.contains("closed"));
        assertEquals(List.of("loaded", "shown", "clicked", "closed"), heard);
        // After close the ad is used up and no longer ready.
        assertFalse(ad.isReady());
        assertEquals("level_end", events("w_ad_show").get(0).fields.get("source"));
        assertEquals(1, events("w_ad_imp").size());
        assertEquals(1, events("w_ad_click").size());
        assertEquals(1, events("w_ad_close").size());
        assertEquals(1, events("med_ad_imp").size());
    }

    @Test
    public void failingTimedOutAndFilteredLineItemsDoNotFill() throws Exception {
        unit("inter-2", lineItem("silent", 1, null, TestInterstitial.class),
                lineItem("empty", 2, "nofill", TestInterstitial.class),
                lineItem("filtered", 3, "fill", TestInterstitial.class));
        // The filter is set on the default SDK instance, so it outlives this ad and is cleared
        // again at the end of the test.
        TorneRelAds.getDefault().setLineItemFilter(lineItem -> !lineItem.getName().equals("filtered"));
        InterstitialAd ad = interstitial("inter-2");
        ad.loadAd();
        // Waits until "silent" has started loading before the clocks are moved past its one-second
        // timeout.
        idleUntil(() -> TestInterstitial.LOADS.size() == 1);
        Thread.sleep(1100); // the line item's timeout is measured in wall-clock time as well
        // Moves the looper clock past the one-second request_timeout so the timeout task for
        // "silent" runs and the waterfall goes on to "empty".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> !heard.isEmpty());
        assertEquals(List.of("failed 0"), heard);
        assertEquals(List.of("silent", "empty"), TestInterstitial.LOADS);
        TorneRelAds.getDefault().setLineItemFilter(null);
    }

    @Test
    public void bannerFeedListNativeAndSplashLoadThroughTheWaterfall() throws Exception {
        unit("banner-1", lineItem("banner", 1, null, TestAdapters.Banner.class));
        unit("feeds-1", lineItem("feeds", 1, null, TestAdapters.Feeds.class));
        unit("native-1", lineItem("native", 1, null, TestAdapters.Native.class));
        unit("splash-1", lineItem("splash", 1, null, TestAdapters.Splash.class));
        BannerAdView banner = new BannerAdView(player);
        banner.setAdUnitId("banner-1");
        banner.loadAd();
        FeedList feeds = new FeedList(player);
        feeds.setAdUnitId("feeds-1");
        // TestAdapters.Feeds builds one feed for each count, so a count of 2 yields exactly two
        // feeds.
        feeds.setCount(2);
        // The root of simple_list_item_1 is a TextView, which is why the feed and native views
        // below are expected to be TextViews.
        feeds.setNativeAdLayout(new NativeAdLayout(android.R.layout.simple_list_item_1));
        feeds.loadAd();
        NativeAd nativeAd = new NativeAd(player);
        nativeAd.setAdUnitId("native-1");
        nativeAd.loadAd();
        SplashAd splash = new SplashAd(player);
        splash.setAdUnitId("splash-1");
        splash.loadAd();
        // A banner child count of 1 means the adapter's view was put into the banner.
        idleUntil(() -> banner.getChildCount() == 1 && feeds.isReady() && nativeAd.isReady() && splash.isReady());

        List<Feed> feedList = feeds.getFeedList("feed_scene");
        assertEquals(2, feedList.size());
        assertTrue(feedList.get(1).getView() instanceof TextView);
        assertTrue(nativeAd.getAdView(new NativeAdLayout(android.R.layout.simple_list_item_1), "native_scene") instanceof TextView);
        FrameLayout container = new FrameLayout(player);
        // TestAdapters.Splash adds one TextView to the container it is given, which the child
        // count checks.
        splash.showAd(container, "splash_scene");
        assertEquals(1, container.getChildCount());
        // skip reports shown and then skipped, and exactly one med_ad_skip event must follow.
        TestAdapters.Splash.last.skip();
        idleUntil(() -> events("med_ad_skip").size() == 1);
    }

    @Test
    public void aHeaderBidLoadsInTheWaterfallAndHearsItWon() throws Exception {
        JSONObject bidder = lineItem("bidder", 2, "fill", TestInterstitial.class);
        // header_bidding "1" makes this a header-bidding line item, and "bid" "3.5" is the eCPM
        // that TestInterstitial answers its bid with.
        bidder.getJSONObject("network").getJSONObject("param").put("header_bidding", "1").put("bid", "3.5");
        unit("inter-4", lineItem("normal", 1, "nofill", TestInterstitial.class), bidder);
        InterstitialAd ad = interstitial("inter-4");
        ad.loadAd();
        idleUntil(() -> heard.contains("loaded"));
        // "normal" has no fill, then "bidder" loads and fills. NOTICES must hold "bidder won BID",
        // built from the win type in notifyHeaderBiddingWin.
        assertEquals(List.of("normal", "bidder"), TestInterstitial.LOADS);
        assertTrue(TestInterstitial.NOTICES.contains("bidder won BID"));

        // A shuffled unit bids for its header-bidding line item when the waterfall reaches it.
        unit("inter-5", bidder);
        StandInServer server = StandInServer.start();
        // Reads back the config that unit set, adds a load_mode of "shuffle" and publishes it
        // again under the same route.
        server.set(TorneRelRoutes.AD_UNIT + "inter-5", new JSONObject(server.get(TorneRelRoutes.AD_UNIT + "inter-5"))
                .put("load_mode", new JSONObject().put("mode", "shuffle")).toString());
        // Cleared so the wait below needs a new "loaded" from the shuffled unit.
        heard.clear();
        interstitial("inter-5").loadAd();
        idleUntil(() -> heard.contains("loaded"));
    }

    @Test
    public void aLoadedAdShowsOnceAndExpiresAfterItsTime() throws Exception {
        unit("inter-3", 1, lineItem("once", 1, "fill", TestInterstitial.class));
        InterstitialAd ad = interstitial("inter-3");
        ad.loadAd();
        idleUntil(() -> heard.contains("loaded"));
        // The second showAd follows the first at once, and the adapter must still see only one
        // show.
        ad.showAd(player, "a");
        ad.showAd(player, "b");
        idleUntil(() -> heard.contains("shown"));
        assertEquals(1, TestInterstitial.shows);

        heard.clear();
        // Loads again after the show, because the shown ad is used up.
        ad.loadAd();
        idleUntil(() -> heard.contains("loaded"));
        assertTrue(ad.isReady());
        // Waits past the unit's one-second expire_time in wall-clock time, after which the loaded
        // ad must report not ready.
        Thread.sleep(1100);
        assertFalse(ad.isReady());
    }

    @Test
    public void aFeedsImpressionShowAndClickCountOnce() throws Exception {
        unit("feeds-2", lineItem("feeds", 1, null, TestAdapters.Feeds.class));
        StandInServer server = StandInServer.start();
        // Adds an animation config whose url points at a path on the same server.
        server.set(TorneRelRoutes.AD_UNIT + "feeds-2", new JSONObject(server.get(TorneRelRoutes.AD_UNIT + "feeds-2"))
                .put("animation", new JSONObject().put("url", server.url("/h5/shine.json"))).toString());
        FeedList feeds = new FeedList(player);
        feeds.setAdUnitId("feeds-2");
        feeds.setNativeAdLayout(new NativeAdLayout(android.R.layout.simple_list_item_1));
        feeds.setAdListener(new InterstitialAdListener() {
            public void onAdLoaded() { heard.add("loaded"); }
            public void onAdShown() { heard.add("shown"); }
            public void onAdClicked() { heard.add("clicked"); }
            public void onAdClosed() { heard.add("closed"); }
            public void onAdFailedToLoad(AdError adError) { heard.add("failed " + adError.getCode()); }
            public void onVideoStarted() { }
            public void onVideoCompleted() { }
        });
        feeds.loadAd();
        idleUntil(() -> heard.contains("loaded"));
        Feed feed = feeds.getFeedList("list").get(0);
        // Putting the feed's view on screen at 200 by 100 must lead to exactly one
        // med_ad_call_show event.
        player.setContentView(feed.getView(), new FrameLayout.LayoutParams(200, 100));
        idleUntil(() -> events("med_ad_call_show").size() == 1);
        TestAdapters.Feeds adapter = TestAdapters.Feeds.last;
        // Reports the same feed as shown twice and clicked twice. The assertions below allow one
        // show event, one "shown" callback and one click event.
        adapter.show(feed);
        adapter.show(feed);
        adapter.click(feed);
        adapter.click(feed);
        // Runs the queued main-looper tasks so every duplicate report is handled before the counts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events("med_ad_call_show").size());
        assertEquals(1, java.util.Collections.frequency(heard, "shown"));
        assertEquals(1, events("med_ad_click").size());
        // The test asserts nothing after this call, so it only requires that the call completes
        // without throwing.
        adapter.show(null); // a network that reports a show without its feed
    }

    @Test
    public void aRewardedVideoRewardsTheAppAndTheFunnel() throws Exception {
        unit("reward-1", lineItem("video", 1, null, TestRewardedVideo.class));
        RewardedVideoAd ad = new RewardedVideoAd(player);
        ad.setAdUnitId("reward-1");
        ad.setAdListener(new RewardedVideoAdListener() {
            public void onAdLoaded() { heard.add("loaded"); }
            public void onAdShown() { heard.add("shown"); }
            public void onAdClicked() { heard.add("clicked"); }
            public void onAdClosed() { heard.add("closed"); }
            public void onAdFailedToLoad(AdError adError) { heard.add("failed " + adError.getCode()); }
            public void onVideoStarted() { heard.add("video started"); }
            public void onVideoCompleted() { heard.add("video completed"); }
            public void onRewarded(RewardedVideoAd.RewardItem item) { heard.add("rewarded " + item.getAmount()); }
            public void onRewardFailed() { heard.add("reward failed"); }
        });
        ad.loadAd();
        idleUntil(() -> heard.contains("loaded"));
        ad.showAd(player, "bonus");
        idleUntil(() -> heard.contains("video started"));
        // The test waits until the server has seen a request on the source path after the video
        // starts, and only then finishes the video.
        idleUntil(() -> !StandInServer.start().requests("/tornerel/v3/ska/source").isEmpty());
        Thread.sleep(300);
        TestRewardedVideo.last.finish();
        idleUntil(() -> heard.contains("closed"));
        // The order follows TestRewardedVideo: shown and video started from show, then video
        // completed, a reward of 5 and closed from finish.
        assertEquals(List.of("loaded", "shown", "video started", "video completed", "rewarded 5", "closed"), heard);
        assertEquals(1, events("w_ad_reward").size());
        // getTId must return a 36-character string.
        assertEquals(36, TestRewardedVideo.last.getTId().length());
    }
}
