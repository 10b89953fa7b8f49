/*
 * Runs a single interstitial ad. The network adapter reports into the listener built in the
 * constructor, and the notify methods track each event once per load before relaying it to
 * mInnerAdListener with the config id. innerShow posts to a main-looper handler, sends call-show
 * tracking, arms a show timeout, and then calls the subclass show(Activity). Loading resets the
 * per-event flags and cancels the timeout. Closing cancels the timeout, marks the ad consumed and
 * allows another show.
 */
package com.tornerel.ads.core.internal.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.InterstitialAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.InnerTrackItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.InterstitialData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.listener.VideoPlayListener;

import java.lang.ref.WeakReference;

/**
 * Base class for interstitial ads.
 */
public abstract class BaseInterstitialAd extends AbstractAd {

    /**
     * The what value of the delayed message that ShowTimeoutHandler treats as the show deadline.
     */
    private static final int MSG_SHOW_TIMEOUT = 0x1002;
    /**
     * In seconds. innerShow multiplies it by 1000 before scheduling the message.
     */
    private static final int MAX_SHOW_TIME = 3 * 60;   // 180 s

    /**
     * Reset on each load, so shown, clicked and closed are each tracked at most once per load.
     */
    private boolean mHasTrackShown;
    private boolean mHasTrackClick;
    private boolean mHasTrackClose;

    /**
     * Bound to the main looper, so show runs on the UI thread no matter which thread calls
     * innerShow.
     */
    private Handler mUIHandler = new ShowTimeoutHandler(this);
    /**
     * Set by innerShow and cleared on the first close, or when show throws. While it is set,
     * further innerShow calls return immediately.
     */
    private boolean mIsShowing;
    private InterstitialData mInterstitialData;

    public BaseInterstitialAd(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mAdListener = new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                checkSkipAdAndNotifyResult();
            }

            @Override
            public void onAdShown() {
                BaseInterstitialAd.this.notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                BaseInterstitialAd.this.notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                BaseInterstitialAd.this.notifyAdClosed();
            }

            @Override
            public void onAdFailedToLoad(AdError code) {
                BaseInterstitialAd.this.notifyAdLoadFailed(code);
            }

            @Override
            public void onVideoStarted() {
                BaseInterstitialAd.this.notifyVideoStart();
            }

            @Override
            public void onVideoCompleted() {
                BaseInterstitialAd.this.notifyVideoCompleted();
            }
        };
    }

    @Override
    protected InterstitialAdListener getListener() {
        // Always the listener created in the constructor.
        return (InterstitialAdListener) mAdListener;
    }

    /**
     * The flag is set before posting, so a second call made before the Runnable runs is rejected.
     * Tracking failures are caught separately so they cannot stop the show. If no Activity is
     * passed, the Context is used when it is one, otherwise null is passed.
     */
    public void innerShow(@Nullable final Activity activity) {
        if (!innerIsReady() || mIsShowing)
            return;

        mIsShowing = true;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    TorneRelAdsTracker.getInstance().trackAdCallShow(InnerTrackItem.create()
                            .setLineItem(mLineItem)
                           .setSecondaryLineItem(getSecondaryLineItem())
                            .setLineItemRequestId(getLineItemRequestId())
                            .setSceneId(mSceneId)
                            .setAdContentInfo(innerGetInterstitialData())
                    );
                } catch (Exception | Error ignored) {
                    ignored.printStackTrace();
                }
                try {
                    int maxShowTime = getMaxShowTime();
                    if (maxShowTime > 0) {
                        // The default of 180 seconds schedules the timeout 180000 ms ahead. A
                        // value of zero or below schedules no timeout.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SHOW_TIMEOUT,
                                maxShowTime * 1000);
                    }
                    setCallShow();
                    if (activity != null) {
                        show(activity);
                    } else {
                        show(mContext instanceof Activity ? (Activity) mContext : null);
                    }
                } catch (Exception | Error ignored) {
                    // If show fails, the timeout is removed and the flag is reset, so innerShow
                    // can be tried again.
                    ignored.printStackTrace();
                    mUIHandler.removeMessages(MSG_SHOW_TIMEOUT);
                    mIsShowing = false;
                }
            }
        });
    }

    /**
     * Built once and then reused. If the subclass throws or returns null, an empty
     * InterstitialData is used. The network ad is attached only at that first build, and failures
     * there are ignored.
     */
    InterstitialData innerGetInterstitialData() {
        if (mInterstitialData == null) {
            InterstitialData interstitialData = null;
            try {
                interstitialData = getInterstitialData();
            } catch (Exception | Error ignored) {
            } finally {
                if (interstitialData == null) {
                    interstitialData = new InterstitialData();
                }
            }
            try {
                interstitialData.setNetworkAd(getNetworkAd());
            } catch (Exception | Error ignored) {
            }
            mInterstitialData = interstitialData;
        }
        return mInterstitialData;
    }

    protected InterstitialData getInterstitialData() {
        return new InterstitialData();
    }

    @Deprecated
    public boolean isShown() {
        // Reports whether a show is in progress or awaiting close, not whether the shown callback
        // has arrived.
        return mIsShowing;
    }

    // --------Interstitial Method -------- //
    @Deprecated
    protected void show() {

    }

    protected abstract void show(@Nullable Activity activity);


    // -------- AdListener -------- //
    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();
        // A new load cancels any pending timeout and clears the flags, so its events are tracked
        // afresh.
        mUIHandler.removeMessages(MSG_SHOW_TIMEOUT);
        mHasTrackShown = false;
        mHasTrackClick = false;
        mHasTrackClose = false;
        notifyAdLoadedImpl();
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getConfigId());
        }
    }

    @Override
    protected void notifyAdShown() {
        super.notifyAdShown();
        if (!mHasTrackShown) {
            mHasTrackShown = true;
            LogUtil.d(TAG, "# Ad Shown");
            setShow();
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getConfigId());
            }
        } else {
            LogUtil.d(TAG, "# Ad Shown Again");
        }
    }

    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();
        if (!mHasTrackClick) {
            mHasTrackClick = true;
            LogUtil.d(TAG, "# Ad Clicked");
            int clickDuration = 0;
            // The duration is measured from the recorded show end. For example, shown at 2000 ms
            // and clicked at 2900 ms gives 900.
            if (getStatus().getShowEnd() > 0) {
                clickDuration = (int) (System.currentTimeMillis() - getStatus().getShowEnd());
                LogUtil.d(TAG, "click duration: " + clickDuration + "ms");
            }
            TorneRelAdsTracker.getInstance().trackAdClicked(InnerTrackItem.create()
                    .setLineItem(mLineItem)
                    .setSecondaryLineItem(getSecondaryLineItem())
                    .setLineItemRequestId(getLineItemRequestId())
                    .setSceneId(mSceneId)
                    .setAdContentInfo(innerGetInterstitialData())
                    .setDuration(clickDuration)
            );
        } else {
            LogUtil.d(TAG, "# Ad Clicked Again");
        }
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClicked(mLineItem.getConfigId());
        }
    }

    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();
        // The timeout is cancelled on every close. Only the first close marks the ad consumed and
        // resets mIsShowing.
        mUIHandler.removeMessages(MSG_SHOW_TIMEOUT);
        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "# Ad Closed");
            if (getStatus().getShowEnd() > 0) {
                int closeDuration = (int) (System.currentTimeMillis() - getStatus().getShowEnd());
                LogUtil.d(TAG, "close duration: " + closeDuration + "ms");
            }
            setConsumed();
            mIsShowing = false;
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdClosed(mLineItem.getConfigId());
            }
        } else {
            LogUtil.d(TAG, "# Ad Closed Again");
        }
    }

    @Override
    protected void notifyAdLoadFailed(AdError errorCode) {
        super.notifyAdLoadFailed(errorCode);
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailedToLoad(mLineItem.getConfigId(), errorCode);
        }
    }

    private void notifyVideoStart() {
        LogUtil.d(TAG, "# Video Start");
        if (mInnerAdListener != null) {
            ((VideoPlayListener) mInnerAdListener).onVideoStarted(mLineItem.getConfigId());
        }
    }

    private void notifyVideoCompleted() {
        LogUtil.d(TAG, "# Video Completed");
        if (mInnerAdListener != null) {
            ((VideoPlayListener) mInnerAdListener).onVideoCompleted(mLineItem.getConfigId());
        }
    }

    @Override
    protected int getMaxLoadTime() {
        return 60;
    }

    protected int getMaxShowTime() {
        return MAX_SHOW_TIME;
    }

    /**
     * The handler is static and holds the ad only weakly, so a pending delayed message does not
     * keep the ad alive.
     */
    private static class ShowTimeoutHandler extends Handler {

        private WeakReference<BaseInterstitialAd> adRef;

        ShowTimeoutHandler(BaseInterstitialAd ad) {
            super(Looper.getMainLooper());
            adRef = new WeakReference<>(ad);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseInterstitialAd ad = adRef.get();
            // If the ad has already been collected, the timeout is ignored.
            if (ad == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_TIMEOUT:
                    LogUtil.d(ad.TAG, "# Reach MaxShowTime: " + ad.getMaxShowTime() + "s");
                    // The timeout only marks the ad consumed. It does not clear mIsShowing or
                    // notify a close.
                    ad.setConsumed();
                    break;
            }
        }
    }
}
