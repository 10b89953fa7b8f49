/*
 * Rewarded video adapter for the waterfall tests. The constructor stores each instance in last, so
 * a test can call finish on the instance the SDK built. finish reports video completed, a reward
 * of 5 "coins" and closed in that order. The rewarded test expects exactly that sequence after
 * shown and video started.
 */
package com.tornerel.ads.core.testing;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.base.AdInstance;

/** A test network's rewarded video: it fills at once, starts playing on show, and finish() rewards. */
public class TestRewardedVideo extends AdInstance {
    public static volatile TestRewardedVideo last;
    public volatile boolean playing;

    public TestRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        last = this;
    }

    @Override
    protected void loadAd() {
        getListener().onAdLoaded();
    }

    @Override
    protected void show(Activity activity) {
        playing = true;
        getListener().onAdShown();
        getListener().onVideoStarted();
    }

    /**
     * Must be called after show, because it reports the end of a video that show started.
     */
    public void finish() {
        getListener().onVideoCompleted();
        getListener().onRewarded(new RewardedVideoAd.RewardItem("coins", 5));
        getListener().onAdClosed();
    }

    @Override
    protected void destroy() {
    }
}
