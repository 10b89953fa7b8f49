/*
 * Keeps one ad object per unit id in two maps, one per type, guarded by the singleton's lock.
 * preload creates and loads an ad only when its unit is not yet mapped. show looks the ad up; if
 * it is absent or not ready, show calls preload and returns 0 so a later call can succeed. After a
 * close the same object reloads itself. Interstitials do this through the listener set in preload,
 * and rewarded videos through the listener set at each show.
 */
package com.prirato.sdk.core.helper;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.ad.InterstitialAd;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.InterstitialAdListener;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The pages' ads through the ad SDK, by their ad unit: type 1 a rewarded video, 2 an interstitial.
 * A unit is loaded once and again after each show; showing needs a loaded ad and an Activity.
 */
public class AdManager {
    public static final int TYPE_REWARDED_VIDEO = 1;
    public static final int TYPE_INTERSTITIAL = 2;
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls cannot make
     * two instances.
     */
    private static AdManager instance;
    /**
     * Keyed by unit id. Entries are never removed, so a unit keeps the same ad object for as long
     * as this singleton lives.
     */
    private final Map<String, RewardedVideoAd> rewardedVideos = new HashMap<>();
    private final Map<String, InterstitialAd> interstitials = new HashMap<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public synchronized void preload(Context context, String unitId, int adType) {
        // A unit already in its map is left alone, so repeated calls start no new loads. Any type
        // other than 1 or 2 does nothing.
        if (adType == TYPE_REWARDED_VIDEO && !rewardedVideos.containsKey(unitId)) {
            RewardedVideoAd ad = new RewardedVideoAd(context);
            ad.setAdUnitId(unitId);
            // Mapped before loadAd, so a show during loading finds the ad and checks isReady
            // instead of creating another.
            rewardedVideos.put(unitId, ad);
            ad.loadAd();
        } else if (adType == TYPE_INTERSTITIAL && !interstitials.containsKey(unitId)) {
            final InterstitialAd ad = new InterstitialAd(context);
            ad.setAdUnitId(unitId);
            ad.setAdListener(new InterstitialAdListener() {
                public void onAdLoaded() { }
                public void onAdShown() { }
                public void onAdClicked() { }
                // Reloads the same object after each close so the next show can find it ready.
                public void onAdClosed() { ad.loadAd(); }
                public void onAdFailedToLoad(AdError adError) { }
                public void onVideoStarted() { }
                public void onVideoCompleted() { }
            });
            interstitials.put(unitId, ad);
            ad.loadAd();
        }
    }

    public void showAd(Context context, String unitId, int adType) {
        showAdWithParams(context, unitId, adType, null);
    }

    /** 1 when the ad shows, 0 when it isn't ready (it loads for the next call). */
    public int showAdWithParams(Context context, String unitId, int adType, JSONObject params) {
        return show(context, unitId, adType, params, null);
    }

    public synchronized int show(Context context, String unitId, int adType, JSONObject params,
                                 final RewardedVideoAdListener listener) {
        // scene_id is optional. Null params or a missing key give null, which is passed on to
        // showAd.
        String sceneId = params == null ? null : params.optString("scene_id", null);
        // A context that is not an Activity gives showAd a null activity.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (adType == TYPE_REWARDED_VIDEO) {
            final RewardedVideoAd ad = rewardedVideos.get(unitId);
            // Example: the first show for a new unit finds no ad, preloads it and returns 0. After
            // it has loaded, the next show returns 1.
            if (ad == null || !ad.isReady()) {
                preload(context, unitId, adType);
                return 0;
            }
            // Replaced on every show, so only the latest caller's listener hears this ad's events.
            // Each callback forwards only when that listener is not null.
            ad.setAdListener(new RewardedVideoAdListener() {
                public void onAdLoaded() { }
                public void onAdShown() { if (listener != null) listener.onAdShown(); }
                public void onAdClicked() { if (listener != null) listener.onAdClicked(); }
                // The caller hears the close before the reload starts.
                public void onAdClosed() { if (listener != null) listener.onAdClosed(); ad.loadAd(); }
                public void onAdFailedToLoad(AdError adError) { }
                public void onVideoStarted() { if (listener != null) listener.onVideoStarted(); }
                public void onVideoCompleted() { if (listener != null) listener.onVideoCompleted(); }
                public void onRewarded(RewardedVideoAd.RewardItem item) { if (listener != null) listener.onRewarded(item); }
                public void onRewardFailed() { if (listener != null) listener.onRewardFailed(); }
            });
            ad.showAd(activity, sceneId);
            return 1;
        }
        if (adType == TYPE_INTERSTITIAL) {
            InterstitialAd ad = interstitials.get(unitId);
            if (ad == null || !ad.isReady()) {
                preload(context, unitId, adType);
                return 0;
            }
            ad.showAd(activity, sceneId);
            return 1;
        }
        // Any other type shows nothing and returns 0, without preloading.
        return 0;
    }
}
