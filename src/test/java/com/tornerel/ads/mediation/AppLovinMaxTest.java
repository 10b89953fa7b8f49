/*
 * Drives the MAX banner, interstitial, rewarded video and native feed adapters end to end inside a
 * Robolectric PlayerActivity. Each test first calls unit to register an ad unit with one line item
 * on StandInServer. It then builds the public ad object for that unit id, loads it and records
 * every listener callback as a text label in heard. Assertions compare the exact order of labels
 * or look for a substring of the first failure, and some also read analytics events through
 * events. TradPlusAdaptersTest reuses the static helpers listener and interstitialListener.
 */
package com.tornerel.ads.mediation;

import static com.lorvirio.higngame.TestGameApplication.events;
import static com.tornerel.ads.core.WaterfallTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvirio.higngame.PlayerActivity;
import com.tornerel.ads.core.api.ad.BannerAdView;
import com.tornerel.ads.core.api.ad.FeedList;
import com.tornerel.ads.core.api.ad.InterstitialAd;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.mediation.banner.AppLovinMaxBanner;
import com.tornerel.ads.mediation.feedlist2.AppLovinMaxFeedList;
import com.tornerel.ads.mediation.interstitial.AppLovinMaxInterstitial;
import com.tornerel.ads.mediation.rewardedvideo.AppLovinMaxRewardedVideo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;
import standin.TorneRelRoutes;

@RunWith(RobolectricTestRunner.class)
public class AppLovinMaxTest {
    /**
     * Wrapped with Collections.synchronizedList so a callback appending a label and the test
     * reading the list never touch the backing ArrayList at the same time. Tests clear it between
     * phases so that heard.get(0) is the first label of the new phase.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private Activity player;

    @Before
    public void startPlayer() {
        // setup() runs the activity through create, start and resume, so it has a window that
        // banners and feed views can be attached to.
        player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
    }

    /** A unit of one MAX line item. */
    static void unit(String unitId, int adType, Class<?> adapter, String maxUnit, int bannerSize) throws Exception {
        // Builds the single line item. For unit("max-banner", 1, AppLovinMaxBanner.class,
        // "max-b-1", 0) its id is "max-banner-li", the network class is the adapter's fully
        // qualified name and param.adunit_id is "max-b-1". The type, eCPM and banner_size pass
        // through unchanged, with the eCPM as a string.
        JSONObject item = new JSONObject().put("id", unitId + "-li").put("name", "max").put("ad_type", adType)
                .put("ecpm", "2").put("banner_size", bannerSize).put("network", new JSONObject().put("id", 47)
                        .put("class", adapter.getName()).put("param", new JSONObject().put("adunit_id", maxUnit)));
        // The unit JSON is set on the route AD_UNIT + unitId, so loading an ad with the same unit
        // id reads exactly this one line item.
        StandInServer.start().set(TorneRelRoutes.AD_UNIT + unitId, new JSONObject().put("name", unitId)
                .put("ad_type", adType).put("line_items", new JSONArray().put(item)).toString());
    }

    /**
     * Must stay below heard: field initializers run in text order, so heard is already assigned
     * when it is captured here.
     */
    private final RewardedVideoAdListener listener = listener(heard);

    /** A listener that notes each event of a unit in heard. */
    static RewardedVideoAdListener listener(final List<String> heard) {
        // Every callback appends one label except onVideoCompleted and onRewardFailed, which
        // record nothing, so asserted sequences never include them. A failure label joins the
        // error code with the error's own text, which lets tests match substrings such as "code
        // 204".
        return new RewardedVideoAdListener() {
            public void onAdLoaded() { heard.add("loaded"); }
            public void onAdShown() { heard.add("shown"); }
            public void onAdClicked() { heard.add("clicked"); }
            public void onAdClosed() { heard.add("closed"); }
            public void onAdFailedToLoad(AdError error) { heard.add("failed " + error.getCode() + " " + error); }
            public void onVideoStarted() { heard.add("video"); }
            public void onVideoCompleted() { }
            public void onRewarded(RewardedVideoAd.RewardItem item) { heard.add("rewarded " + item.getAmount()); }
            public void onRewardFailed() { }
        };
    }

    /** The same for an interstitial unit. */
    static com.tornerel.ads.core.api.listener.InterstitialAdListener interstitialListener(final RewardedVideoAdListener listener) {
        // Forwards the five shared callbacks to a rewarded listener and drops both video
        // callbacks, so an interstitial yields only loaded, shown, clicked, closed or failed
        // labels.
        return new com.tornerel.ads.core.api.listener.InterstitialAdListener() {
            public void onAdLoaded() { listener.onAdLoaded(); }
            public void onAdShown() { listener.onAdShown(); }
            public void onAdClicked() { listener.onAdClicked(); }
            public void onAdClosed() { listener.onAdClosed(); }
            public void onAdFailedToLoad(AdError error) { listener.onAdFailedToLoad(error); }
            public void onVideoStarted() { }
            public void onVideoCompleted() { }
        };
    }

    private BannerAdView banner(String unitId) {
        BannerAdView banner = new BannerAdView(player);
        banner.setAdUnitId(unitId);
        banner.setAdListener(listener);
        // The banner is attached at 320 by 100 pixels before loadAd, so it already sits in the
        // activity's content when the request starts.
        player.setContentView(banner, new FrameLayout.LayoutParams(320, 100));
        banner.loadAd();
        return banner;
    }

    @Test
    public void aMaxBannerLoadsShowsAndIsClicked() throws Exception {
        unit("max-banner", 1, AppLovinMaxBanner.class, "max-b-1", 0);
        BannerAdView banner = banner("max-banner");
        idleUntil(() -> heard.contains("loaded"));
        idleUntil(() -> heard.contains("shown"));
        assertTrue(heard.contains("loaded"));
        // The shown banner nests the ad inside a FrameLayout that is the banner's first child, and
        // the click goes to that container's first child.
        FrameLayout container = (FrameLayout) banner.getChildAt(0);
        container.getChildAt(0).performClick();
        idleUntil(() -> heard.contains("clicked"));
        // Exactly one w_ad_click event must have been logged for the single click.
        assertEquals(1, events("w_ad_click").size());
    }

    @Test
    public void aMaxBannerWithoutItsKeyOrActivityFails() throws Exception {
        unit("max-banner-2", 1, AppLovinMaxBanner.class, "max-b-2", 0);
        // Built on the Application rather than the activity, so the first expected failure names
        // "Context must be Activity".
        BannerAdView appBanner = new BannerAdView(RuntimeEnvironment.getApplication());
        appBanner.setAdUnitId("max-banner-2");
        appBanner.setAdListener(listener);
        appBanner.loadAd();
        idleUntil(() -> !heard.isEmpty());
        assertTrue(heard.get(0).contains("Context must be Activity"));

        // Cleared so the next heard.get(0) belongs to the second load.
        heard.clear();
        // Deletes applovin.sdk.key from the app's manifest meta-data through the shadow package
        // manager. The second load, now from a real activity, must fail with a message naming that
        // key.
        shadowOf(player.getPackageManager()).getInternalMutablePackageInfo(player.getPackageName())
                .applicationInfo.metaData.remove("applovin.sdk.key");
        banner("max-banner-2");
        idleUntil(() -> !heard.isEmpty());
        assertTrue(heard.get(0).contains("applovin.sdk.key"));
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void aTabletCantAskForASmallMaxBanner() throws Exception {
        unit("max-banner-3", 1, AppLovinMaxBanner.class, "max-b-3", 0);
        banner("max-banner-3");
        idleUntil(() -> !heard.isEmpty());
        assertTrue(heard.get(0).contains("728*90"));
    }

    @Test
    public void aMaxInterstitialLoadsShowsForItsSceneAndCloses() throws Exception {
        // Units that are not banners pass -1 for banner_size.
        unit("max-inter", 2, AppLovinMaxInterstitial.class, "max-i-1", -1);
        InterstitialAd ad = new InterstitialAd(player);
        ad.setAdUnitId("max-inter");
        ad.setAdListener(interstitialListener(listener));
        ad.loadAd();
        idleUntil(ad::isReady);
        // The scene name given to showAd must come back as the source field of the first w_ad_show
        // event.
        ad.showAd(player, "level_end");
        idleUntil(() -> heard.contains("closed"));
        // Comparing the whole list rules out duplicate or extra callbacks between load and close.
        assertEquals(List.of("loaded", "shown", "closed"), heard);
        assertEquals("level_end", events("w_ad_show").get(0).fields.get("source"));

        heard.clear();
        // Reuses the same InterstitialAd with a new unit id. The MAX unit "nofill-unit" is
        // expected to fail with a message containing "code 204".
        unit("max-inter-2", 2, AppLovinMaxInterstitial.class, "nofill-unit", -1);
        ad.setAdUnitId("max-inter-2");
        ad.loadAd();
        idleUntil(() -> !heard.isEmpty());
        assertTrue(heard.get(0).contains("code 204"));
    }

    @Test
    public void aMaxRewardedVideoRewards() throws Exception {
        unit("max-reward", 4, AppLovinMaxRewardedVideo.class, "max-r-1", -1);
        RewardedVideoAd ad = new RewardedVideoAd(player);
        ad.setAdUnitId("max-reward");
        ad.setAdListener(listener);
        ad.loadAd();
        idleUntil(ad::isReady);
        ad.showAd(player, "bonus");
        idleUntil(() -> heard.contains("closed"));
        // Unlike the interstitial, the rewarded flow must also report the video start and a reward
        // of amount 10 between shown and closed.
        assertEquals(List.of("loaded", "shown", "video", "rewarded 10", "closed"), heard);
    }

    @Test
    public void aMaxNativeFeedGivesATrackedViewAndReportsItsClick() throws Exception {
        unit("max-feed", 8, AppLovinMaxFeedList.class, "max-n-1", -1);
        FeedList feeds = new FeedList(player);
        feeds.setAdUnitId("max-feed");
        feeds.setAdListener(listener);
        // The native layout uses a platform list-item layout resource.
        feeds.setNativeAdLayout(new NativeAdLayout(android.R.layout.simple_list_item_1));
        feeds.loadAd();
        idleUntil(feeds::isReady);
        // Takes the first feed returned for the list name "list".
        Feed feed = feeds.getFeedList("list").get(0);
        View tracked = feed.getView();
        // The test waits for shown only after the feed view is attached to the activity, and then
        // clicks the view's first child.
        player.setContentView(tracked, new FrameLayout.LayoutParams(400, 300));
        idleUntil(() -> heard.contains("shown"));
        ((FrameLayout) tracked).getChildAt(0).performClick();
        idleUntil(() -> heard.contains("clicked"));
    }
}
