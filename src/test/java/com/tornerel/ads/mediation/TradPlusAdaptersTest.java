/*
 * Checks the TradPlus adapters of the mediation layer. Each test registers two things: an outer ad
 * unit whose one line item names a TradPlus adapter class, and an inner TradPlus config of the
 * same id, built with TradPlusTest.unit from a MoPub source. The public InterstitialAd,
 * RewardedVideoAd, BannerAdView and SplashAd objects are then loaded and shown, and the listener
 * helpers of AppLovinMaxTest record their callbacks as labels. Shown interstitials are driven with
 * TradPlusTest.shownMoPubAd and tap, and the splash countdown by advancing the main looper clock.
 */
package com.tornerel.ads.mediation;

import static com.tornerel.ads.core.WaterfallTest.idleUntil;
import static com.tradplus.ads.mobileads.TradPlusTest.mopub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvirio.higngame.PlayerActivity;
import com.tornerel.ads.core.api.ad.BannerAdView;
import com.tornerel.ads.core.api.ad.InterstitialAd;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.SplashAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.mediation.banner.TradPlusBanner;
import com.tornerel.ads.mediation.interstitial.TradPlusInterstitial;
import com.tornerel.ads.mediation.rewardedvideo.TradPlusRewardVideo;
import com.tornerel.ads.mediation.splash.TradPlusSplash;
import com.tradplus.ads.mobileads.TradPlusTest;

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

import standin.StandInServer;
import standin.TorneRelRoutes;

@RunWith(RobolectricTestRunner.class)
public class TradPlusAdaptersTest {
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private Activity player;

    @Before
    public void startPlayer() {
        player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
    }

    /** A unit of one TradPlus line item, over the TradPlus unit of the same name. */
    static void unit(String unitId, int adType, Class<?> adapter) throws Exception {
        // The line item's param carries app_id "tp-app" and reuses unitId as the TradPlus
        // adunit_id, so the inner config must be registered under the same id. For "tpm-inter" the
        // item id is "tpm-inter-li".
        JSONObject item = new JSONObject().put("id", unitId + "-li").put("name", "tradplus").put("ad_type", adType)
                .put("ecpm", "2").put("network", new JSONObject().put("id", 56).put("class", adapter.getName())
                        .put("param", new JSONObject().put("app_id", "tp-app").put("adunit_id", unitId)));
        StandInServer.start().set(TorneRelRoutes.AD_UNIT + unitId, new JSONObject().put("name", unitId)
                .put("ad_type", adType).put("line_items", new JSONArray().put(item)).toString());
    }

    /**
     * Reuses the label recorder from AppLovinMaxTest over this class's own heard list. It must
     * stay below heard, since field initializers run in text order.
     */
    private final RewardedVideoAdListener listener = AppLovinMaxTest.listener(heard);

    @Test
    public void aTradPlusInterstitialShowsForItsSceneAndAnUnknownUnitIsAnInvalidRequest() throws Exception {
        unit("tpm-inter", 2, TradPlusInterstitial.class);
        // Registers the inner TradPlus config that the adapter loads. The empty extra adds no
        // keys.
        TradPlusTest.unit("tpm-inter", "interstitial", "", mopub("111", "mopub-i-9"));
        InterstitialAd ad = new InterstitialAd(player);
        ad.setAdUnitId("tpm-inter");
        ad.setAdListener(AppLovinMaxTest.interstitialListener(listener));
        ad.loadAd();
        idleUntil(ad::isReady);
        ad.showAd(player, "level_end");
        // The tap records a click, and the test then waits for closed after the MoPub activity is
        // stopped.
        TradPlusTest.tap(TradPlusTest.shownMoPubAd());
        idleUntil(() -> heard.contains("closed"));
        assertEquals(List.of("loaded", "shown", "clicked", "closed"), heard);

        heard.clear();
        // tpm-unknown gets only the outer unit and no inner config. The load is expected to fail
        // as INVALID_REQUEST wrapping network code 12 and "unknown unit".
        unit("tpm-unknown", 2, TradPlusInterstitial.class);
        ad.setAdUnitId("tpm-unknown");
        ad.loadAd();
        idleUntil(() -> !heard.isEmpty());
        // The first argument is the assertion message, so a mismatch prints the label actually
        // heard.
        assertTrue(heard.get(0), heard.get(0).contains("AdError{code=" + AdError.INVALID_REQUEST().getCode()
                + ", message=Invalid Request, network: code 12, unknown unit"));
    }

    @Test
    public void aTradPlusRewardedVideoRewards() throws Exception {
        unit("tpm-reward", 4, TradPlusRewardVideo.class);
        TradPlusTest.unit("tpm-reward", "interstitial-video", "", mopub("121", "mopub-r-9"));
        RewardedVideoAd ad = new RewardedVideoAd(player);
        ad.setAdUnitId("tpm-reward");
        ad.setAdListener(listener);
        ad.loadAd();
        idleUntil(ad::isReady);
        ad.showAd(player, "bonus");
        idleUntil(() -> heard.contains("closed"));
        // Unlike the MAX rewarded flow, no video label is expected. The reward of 10 matches
        // monetary in the config that TradPlusTest.unit writes.
        assertEquals(List.of("loaded", "shown", "rewarded 10", "closed"), heard);
    }

    @Test
    public void aTradPlusBannerIsShownAndClicked() throws Exception {
        unit("tpm-banner", 1, TradPlusBanner.class);
        TradPlusTest.unit("tpm-banner", "banner", "", mopub("131", "mopub-b-9"));
        BannerAdView banner = new BannerAdView(player);
        banner.setAdUnitId("tpm-banner");
        banner.setAdListener(listener);
        player.setContentView(banner, new FrameLayout.LayoutParams(320, 100));
        banner.loadAd();
        idleUntil(() -> heard.contains("shown"));
        // The ad view sits two levels deep: it is the first child of the banner's first child, and
        // its own first child takes the click.
        ViewGroup tpBanner = (ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        tpBanner.getChildAt(0).performClick();
        idleUntil(() -> heard.contains("clicked"));
        assertEquals(List.of("loaded", "shown", "clicked"), heard);
    }

    @Test
    public void aTradPlusSplashShowsInTheAppsContainer() throws Exception {
        // The outer unit uses the same ad type as the interstitials, while the inner TradPlus
        // config is of type native.
        unit("tpm-splash", 2, TradPlusSplash.class);
        TradPlusTest.unit("tpm-splash", "native", "", mopub("141", "mopub-s-9"));
        SplashAd splash = new SplashAd(player);
        splash.setAdUnitId("tpm-splash");
        splash.setAdListener(listener);
        splash.loadAd();
        idleUntil(splash::isReady);
        FrameLayout container = new FrameLayout(player);
        player.setContentView(container);
        splash.showAd(container, "launch");
        idleUntil(() -> heard.contains("shown"));
        // Advancing the main looper clock by five seconds is what lets the splash close before the
        // final wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(() -> heard.contains("closed"));
        assertEquals(List.of("loaded", "shown", "closed"), heard);
    }
}
