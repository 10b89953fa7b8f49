/*
 * Exercises the TradPlus SDK directly: interstitial, rewarded, banner, splash and native loads
 * against unit configs served by StandInServer, with MoPub as the waterfall source. Each test
 * writes a config with unit, creates the TP ad object, loads it and records its callbacks as
 * labels in heard. Assertions check label order and server request logs, and for banners and
 * splashes also the views placed in the container. The public static helpers mopub, unit,
 * shownMoPubAd and tap are shared with TradPlusAdaptersTest and EmbedSDKTest.
 */
package com.tradplus.ads.mobileads;

import static com.tornerel.ads.core.WaterfallTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvirio.higngame.PlayerActivity;
import com.mopub.mobileads.MoPubActivity;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.common.AdFormat;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;
import com.tradplus.ads.open.interstitial.TPInterstitial;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;
import com.tradplus.ads.open.splash.SplashAdListener;
import com.tradplus.ads.open.splash.TPSplash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;
import standin.TradPlusRoutes;

@RunWith(RobolectricTestRunner.class)
public class TradPlusTest {
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private Activity player;
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        // CONFIG_CODE is reset before every test, because one test sets it to "503" to make config
        // requests fail.
        server.set(TradPlusRoutes.CONFIG_CODE, null);
        player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // initSdk runs after the activity exists and passes "tp-app", the app_id that the first
        // test later finds on the config request.
        TradPlusSdk.initSdk(player, "tp-app");
    }

    /** A MoPub source of the waterfall. */
    public static String mopub(String sourceId, String placementId) {
        // For mopub("101", "mopub-i-1") this yields a source with adsource_placement_id "101",
        // eCPM 1.5 and placementId "mopub-i-1". The 101 comes back as adSourceId in the loaded
        // label. The id "3" is the same for every source.
        return "{\"id\":\"3\",\"name\":\"mopub\",\"adsource_placement_id\":\"" + sourceId + "\",\"ecpm\":\"1.5\","
                + "\"config\":{\"placementId\":\"" + placementId + "\"}}";
    }

    /** The MoPub interstitial that a show started, on screen. */
    public static ActivityController<MoPubActivity> shownMoPubAd() {
        // Idles the main looper so work posted by showAd runs, then builds and sets up a
        // MoPubActivity controller for the test to drive.
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(MoPubActivity.class).setup();
    }

    /** Taps a shown MoPub ad: a click, whose page then covers the ad. */
    public static void tap(ActivityController<MoPubActivity> ad) {
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Pausing and stopping after the click takes the ad activity off screen, and tests then
        // expect closed.
        ad.pause().stop();
    }

    public static void unit(String unitId, String adType, String extra, String... sources) {
        // cacheNum defaults to the number of sources, expires to 3600 and the reward to 10 coins.
        // extra is inserted verbatim before waterfall, so it must be empty or end with a comma.
        // Passing "\"cacheNum\":1," adds a second cacheNum key after the computed one.
        String config = "{\"status\":0,\"adType\":\"" + adType + "\",\"cacheNum\":" + sources.length + ",\"expires\":3600,"
                + "\"rewardedInfo\":{\"monetaryName\":\"coins\",\"monetary\":10}," + extra
                + "\"waterfall\":[" + String.join(",", sources) + "]}";
        try {
            // Checked exceptions from the server become AssertionError, so unit needs no throws
            // clause.
            StandInServer.start().set(TradPlusRoutes.UNIT + unitId, config);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private final RewardAdListener listener = new RewardAdListener() {
        // adSourceId shows which waterfall source filled the load, as in "loaded 202".
        public void onAdLoaded(TPAdInfo info) { heard.add("loaded " + info.adSourceId); }
        public void onAdFailed(TPAdError error) { heard.add("failed " + error.getErrorCode()); }
        public void onAdImpression(TPAdInfo info) { heard.add("impression"); }
        public void onAdClicked(TPAdInfo info) { heard.add("clicked"); }
        public void onAdClosed(TPAdInfo info) { heard.add("closed"); }
        public void onAdVideoError(TPAdInfo info) { heard.add("video error"); }
        // With a config written by unit, this label reads "reward coins 10".
        public void onAdReward(TPAdInfo info) { heard.add("reward " + info.rewardName + " " + info.rewardNumber); }
    };

    private final BannerAdListener bannerListener = new BannerAdListener() {
        public void onAdLoaded(TPAdInfo info) { heard.add("loaded " + info.adSourceId); }
        public void onBannerRefreshed() { heard.add("refreshed"); }
        public void onAdImpression(TPAdInfo info) { heard.add("impression"); }
        public void onAdClicked(TPAdInfo info) { heard.add("clicked"); }
        public void onAdClosed(TPAdInfo info) { heard.add("closed"); }
        public void onAdLoadFailed(TPAdError error) { heard.add("failed " + error.getErrorCode()); }
        public void onAdShowFailed(TPAdError error, TPAdInfo info) { }
    };

    @Test
    public void anInterstitialLoadsFromItsConfigShowsClosesAndLoadsAgain() throws Exception {
        unit("tp-inter", "interstitial", "", mopub("101", "mopub-i-1"));
        TPInterstitial ad = new TPInterstitial(player, "tp-inter");
        ad.setAdListener(listener);
        ad.loadAd();
        idleUntil(ad::isReady);
        ad.showAd(player, "level_end");
        tap(shownMoPubAd());
        idleUntil(() -> heard.contains("closed"));
        assertEquals(List.of("loaded 101", "impression", "clicked", "closed"), heard);
        // After close, the same ad object becomes ready again without another loadAd call. The
        // fifth label comes from that second load.
        idleUntil(ad::isReady); // the closed unit loads again by itself
        assertEquals("loaded 101", heard.get(4));
        // The first config request must carry the app id given to initSdk.
        assertTrue(server.requests("/tradplus/config").get(0).query.get("app_id").equals("tp-app"));

        heard.clear();
        // No config is registered for tp-unknown, so the load must fail with error code 12 and
        // nothing else.
        TPInterstitial unknown = new TPInterstitial(player, "tp-unknown");
        unknown.setAdListener(listener);
        unknown.loadAd();
        idleUntil(() -> !heard.isEmpty());
        assertEquals(List.of("failed 12"), heard);
    }

    @Test
    public void anInterstitialMovesPastFailedSourcesAndFailsOnlyWhenEverySlotHasFailedOrHasNoAdapter() throws Exception {
        // cacheNum is forced to 1 with two sources. The first source, nofill-i, fails, and the
        // load must still end with the single label from source 202.
        unit("tp-inter-2", "interstitial", "\"cacheNum\":1,", mopub("201", "nofill-i"), mopub("202", "mopub-i-2"));
        TPInterstitial ad = new TPInterstitial(player, "tp-inter-2");
        ad.setAdListener(listener);
        ad.loadAd();
        idleUntil(ad::isReady);
        assertEquals(List.of("loaded 202"), heard);

        heard.clear();
        // When both sources fail, the listener gets one failure with code 5 and nothing else.
        unit("tp-inter-4", "interstitial", "\"cacheNum\":1,", mopub("211", "nofill-j"), mopub("212", "nofill-k"));
        TPInterstitial empty = new TPInterstitial(player, "tp-inter-4");
        empty.setAdListener(listener);
        empty.loadAd();
        idleUntil(() -> !heard.isEmpty());
        assertEquals(List.of("failed 5"), heard);

        heard.clear();
        // The second source names the network "nowhere", for which AdapterResolver returns null.
        // With the first source not filling either, the load must fail with code 5 as well.
        unit("tp-inter-3", "interstitial", "", mopub("301", "nofill-a"),
                "{\"id\":\"99\",\"name\":\"nowhere\",\"adsource_placement_id\":\"302\",\"config\":{\"placementId\":\"n-1\"}}");
        TPInterstitial none = new TPInterstitial(player, "tp-inter-3");
        none.setAdListener(listener);
        none.loadAd();
        idleUntil(() -> !heard.isEmpty());
        assertEquals(List.of("failed 5"), heard);
    }

    @Test
    public void aRewardedUnitRewards() throws Exception {
        unit("tp-reward", "interstitial-video", "", mopub("401", "mopub-r-1"));
        TPReward ad = new TPReward(player, "tp-reward");
        ad.setAdListener(listener);
        ad.loadAd();
        idleUntil(ad::isReady);
        ad.showAd(player, "bonus");
        idleUntil(() -> heard.contains("closed"));
        assertEquals(List.of("loaded 401", "impression", "reward coins 10", "closed"), heard);
    }

    @Test
    public void aBannerFallsThroughItsWaterfallShowsAndRefreshes() throws Exception {
        // refreshTime 1000 is spliced in before waterfall. The first source fails and source 502
        // fills the banner.
        unit("tp-banner", "banner", "\"refreshTime\":1000,", mopub("501", "nofill-b"), mopub("502", "mopub-b-1"));
        TPBanner banner = new TPBanner(player);
        banner.setAdListener(bannerListener);
        player.setContentView(banner, new FrameLayout.LayoutParams(320, 100));
        banner.loadAd("tp-banner");
        idleUntil(() -> heard.contains("impression"));
        assertEquals(List.of("loaded 502", "impression"), heard);
        // The banner holds exactly one child, the rendered ad.
        assertEquals(1, banner.getChildCount());
        banner.getChildAt(0).performClick();
        // This is checked without waiting, so the click must be reported synchronously.
        assertTrue(heard.contains("clicked"));
        // Moving the clock 1000 ms matches refreshTime and must bring a refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        idleUntil(() -> heard.contains("refreshed"));
        // The refresh must reuse the config already fetched rather than request it again.
        assertEquals(1, server.requests("/tradplus/config").size());

        heard.clear();
        unit("tp-banner-2", "banner", "", mopub("601", "nofill-c"), mopub("602", "nofill-d"));
        TPBanner empty = new TPBanner(player);
        empty.setAdListener(bannerListener);
        empty.loadAd("tp-banner-2");
        idleUntil(() -> !heard.isEmpty());
        assertEquals(List.of("failed 5"), heard);
    }

    @Test
    public void aBannerPastItsCapLoadsNothingAndACachedConfigServesBannersAndInterstitialsWhenTheServerFails() throws Exception {
        // The frequency block caps the unit at one load per interval of 3600, and the first banner
        // uses up the cap.
        unit("tp-capped", "banner", "\"frequency\":{\"count\":1,\"interval\":3600},", mopub("701", "mopub-b-2"));
        TPBanner banner = new TPBanner(player);
        banner.setAdListener(bannerListener);
        banner.loadAd("tp-capped");
        idleUntil(() -> !heard.isEmpty());
        // Cleared after the first banner's callback, so only the second banner's labels can
        // appear.
        heard.clear();
        TPBanner again = new TPBanner(player);
        again.setAdListener(bannerListener);
        again.loadAd("tp-capped");
        // The capped load shows up only as an events request whose body contains "ec":"4". After
        // idling, no listener call may have happened.
        idleUntil(() -> server.requests("/tradplus/events").stream().anyMatch(r -> r.bodyText().contains("\"ec\":\"4\"")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());

        // These loads fill the config cache for a banner unit and an interstitial unit while the
        // server still answers.
        unit("tp-cached", "banner", "", mopub("801", "mopub-b-3"));
        TPBanner first = new TPBanner(player);
        first.setAdListener(bannerListener);
        first.loadAd("tp-cached");
        idleUntil(() -> heard.contains("loaded 801"));
        unit("tp-inter-cached", "interstitial", "", mopub("811", "mopub-i-3"));
        TPInterstitial firstInterstitial = new TPInterstitial(player, "tp-inter-cached");
        firstInterstitial.setAdListener(listener);
        firstInterstitial.loadAd();
        idleUntil(firstInterstitial::isReady);
        heard.clear();
        // From here on config requests answer 503, yet a new banner and a new interstitial for the
        // same units must still load from their sources.
        server.set(TradPlusRoutes.CONFIG_CODE, "503");
        TPBanner cached = new TPBanner(player);
        cached.setAdListener(bannerListener);
        cached.loadAd("tp-cached");
        idleUntil(() -> heard.contains("loaded 801"));
        TPInterstitial cachedInterstitial = new TPInterstitial(player, "tp-inter-cached");
        cachedInterstitial.setAdListener(listener);
        cachedInterstitial.loadAd();
        idleUntil(() -> heard.contains("loaded 811"));
    }

    @Test
    public void aSplashShowsIntoItsContainerForItsCountdown() throws Exception {
        unit("tp-splash", "native", "", mopub("901", "mopub-s-1"));
        TPSplash splash = new TPSplash(player, "tp-splash");
        splash.setAdListener(new SplashAdListener() {
            public void onAdLoaded(TPAdInfo info, TPBaseAd ad) { heard.add("loaded " + info.adSourceId); }
            public void onAdLoadFailed(TPAdError error) { heard.add("failed " + error.getErrorCode()); }
            public void onAdImpression(TPAdInfo info) { heard.add("impression"); }
            public void onAdShowFailed(TPAdInfo info) { }
            public void onAdClicked(TPAdInfo info) { heard.add("clicked"); }
            public void onAdClosed(TPAdInfo info) { heard.add("closed"); }
        });
        // loadAd is called with null here.
        splash.loadAd(null);
        idleUntil(splash::isReady);
        FrameLayout container = new FrameLayout(player);
        player.setContentView(container);
        splash.showAd(container);
        // showAd places exactly one view in the given container. Five seconds later that view must
        // be gone and closed must be reported.
        assertEquals(1, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("loaded 901", "impression", "closed"), heard);
    }

    @Test
    public void aNativeUnitLoadsOnlyWithItsSize() throws Exception {
        unit("tp-native", "native", "", mopub("1001", "mopub-n-1"));
        List<TPBaseAd> ads = new ArrayList<>();
        TradPlusView view = new TradPlusView(player, AdFormat.NATIVE);
        view.setAdUnitId("tp-native");
        view.setAdViewListener(new TradPlusView.AdViewListener() {
            public void onAdLoaded(TPBaseAd ad) { ads.add(ad); }
            public void onAdFailed(TPError error) { }
            public void onAdShown() { }
            public void onAdClicked() { heard.add("clicked"); }
            public void onAdClosed() { }
        });
        view.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Without an ad size, the native view must not even request the config.
        assertTrue(server.requests("/tradplus/config").isEmpty());

        // Once the size is set, the same view loads and delivers one ad whose render view reports
        // the click synchronously.
        view.setAdSize(300, 250);
        view.loadAd();
        idleUntil(() -> !ads.isEmpty());
        ads.get(0).getRenderView(player).performClick();
        assertEquals(List.of("clicked"), heard);
    }
}
