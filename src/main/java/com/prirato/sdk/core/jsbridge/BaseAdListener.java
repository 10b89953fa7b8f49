/*
 * Adapts the ad SDK's rewarded-video listener for a page's full-screen ad. The load, show, click
 * and load-failure events do nothing here. The close is forwarded to onAdClose, and subclasses
 * supply the close, reward and reward-failure handling along with the remaining callbacks. The
 * context, bridge, scene id and units are kept for those subclasses.
 */
package com.prirato.sdk.core.jsbridge;

import android.content.Context;

import com.prirato.base.PriraTo;
import com.prirato.sdk.core.model.SceneAdUnit;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;

import java.util.ArrayList;

/** A page's full-screen ad listener: the ad's close, video and reward reach its hooks. */
public abstract class BaseAdListener implements RewardedVideoAdListener {
    protected final Context context;
    protected final JsHandlerImpl bridge;
    protected final String sceneId;
    protected final ArrayList<SceneAdUnit> units;

    public BaseAdListener(Context context, JsHandlerImpl bridge, String sceneId, ArrayList<SceneAdUnit> units) {
        // A null context falls back to the SDK's stored context.
        this.context = context == null ? PriraTo.getContext() : context;
        this.bridge = bridge;
        this.sceneId = sceneId;
        this.units = units;
    }

    public abstract void onAdClose();

    @Override
    public void onAdClosed() {
        onAdClose();
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdFailedToLoad(AdError adError) {
    }

    @Override
    public abstract void onRewarded(RewardedVideoAd.RewardItem rewardItem);

    @Override
    public abstract void onRewardFailed();
}
