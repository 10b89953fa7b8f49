/*
 * Listens to a full-screen ad for a scene and tells the bridge when the ad closes. Rewards, reward
 * failures and video start or completion are ignored.
 */
package com.prirato.sdk.core.jsbridge;

import android.content.Context;

import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.model.SceneAdUnit;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;

import java.util.ArrayList;

public class JsFullScreenAdListener extends BaseAdListener {
    public JsFullScreenAdListener(Context context, JsHandlerImpl bridge, String sceneId, ArrayList<SceneAdUnit> units) {
        super(context, bridge, sceneId, units);
    }

    @Override
    public void onAdClose() {
        Logger.logDebug("JsMixFullScreenAdsListener" , "ad onAdClose");
        // Closing the ad reports status 1 for this scene through the bridge, and nothing is sent
        // when no bridge was given.
        if (bridge != null) {
            bridge.triggerRewardStatus(sceneId, 1);
        }
    }

    @Override
    public void onRewardFailed() {

    }

    @Override
    public void onRewarded(RewardedVideoAd.RewardItem rewardItem) {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoCompleted() {

    }
}
