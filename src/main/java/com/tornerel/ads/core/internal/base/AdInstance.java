/*
 * Wraps a rewarded-video network ad: it routes the network's callbacks to notify methods, shows
 * the ad on the main thread, and turns lifecycle events into tracking events and inner-listener
 * calls. innerShow posts the call-show event and the network's show, and it arms a timeout that
 * marks the ad consumed if no close arrives within the maximum show time. On the first shown
 * report a reward token is requested and stored by request id; a later reward looks it up as the
 * current TId. Per-load flags make shown, clicked and closed handling run once, and mIsShowing
 * blocks a second show until a close arrives or the network's show throws.
 */
package com.tornerel.ads.core.internal.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.InnerTrackItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.tornerel.ads.core.api.tracker.contentinfo.RewardedVideoData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.listener.RewardListener;
import com.tornerel.ads.core.internal.rewardverify.RewardTipsHelper;
import com.tornerel.ads.core.internal.rewardverify.RewardVerifier;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class AdInstance extends AbstractAd {

    /** 展示超时消息 */
    private static final int MSG_SHOW_TIMEOUT = 0x1002;

    /** 激励广告的最大展示时长, 单位s */
    private static final int MAX_SHOW_TIME = 3 * 60;

    /**
     * Tokens delivered by RewardVerifier, keyed by line-item request id. notifyRewarded reads the
     * entry for the current request id, so a reward that arrives before its token leaves the TId
     * null.
     */
    private Map<String, String> mRewardTokenMap = new HashMap<>();

    /**
     * Runs the show work and the timeout message on the main looper while holding this instance
     * only weakly.
     */
    private Handler mUIHandler = new ShowTimeoutHandler(this);

    private boolean mHasTrackShown;
    private boolean mHasTrackClick;
    private boolean mHasTrackClose;

    /**
     * TId for the latest reward; it is cleared when a token is requested and set from
     * mRewardTokenMap in notifyRewarded.
     */
    private String mCurrentTId;

    /**
     * Not cleared by notifyAdLoaded, so once computed it keeps being reported for later loads of
     * this instance.
     */
    private RewardedVideoData mRewardedVideoData; // 缓存的广告素材信息
    /**
     * Set by innerShow and cleared only by the first close of a load, so a show attempt while this
     * flag is set is ignored.
     */
    private boolean mIsShowing; // 是否正在展示广告

    @SuppressWarnings("WeakerAccess")
    public AdInstance(Context context, ILineItem lineItem) {
        super(context, lineItem);

        // Network adapters report through this listener. A successful load goes through
        // checkSkipAdAndNotifyResult rather than straight to notifyAdLoaded; every other callback
        // maps to its matching notify method.
        mAdListener = new RewardedVideoAdListener() {
            @Override
            public void onAdLoaded() {
                checkSkipAdAndNotifyResult();
            }

            @Override
            public void onAdShown() {
                notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                notifyAdClosed();
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                notifyAdLoadFailed(error);
            }

            @Override
            public void onVideoStarted() {
                notifyVideoStart();
            }

            @Override
            public void onVideoCompleted() {
                notifyVideoCompleted();
            }

            @Override
            public void onRewarded(RewardedVideoAd.RewardItem rewardItem) {
                notifyRewarded(rewardItem);
            }

            @Override
            public void onRewardFailed() {
                notifyRewardFailed();
            }
        };
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    protected RewardedVideoAdListener getListener() {
        return (RewardedVideoAdListener) mAdListener;
    }

    /**
     * Does nothing unless the ad is ready and not already showing. The flag is set synchronously,
     * before the posted runnable runs, so a second call in between is also ignored. Inside the
     * runnable, tracking and the show sit in separate try blocks, so a tracking failure still lets
     * the ad show.
     */
    public void innerShow(@Nullable final Activity activity) {
        final boolean isReady = innerIsReady();

        if (isReady && !mIsShowing) {
            mIsShowing = true;

            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        TorneRelAdsTracker.getInstance().trackAdCallShow(InnerTrackItem.create().setLineItem(
                                mLineItem)
                                .setSecondaryLineItem(getSecondaryLineItem())
                                .setLineItemRequestId(getLineItemRequestId())
                                .setSceneId(mSceneId)
                                .setAdContentInfo(innerGetRewardedVideoData()));

                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }

                    try {
                        int maxShowTime = getMaxShowTime();

                        if (maxShowTime > 0) {
                            // The delay is in milliseconds: with the default 180 seconds, the
                            // message fires after 180000 ms unless notifyAdClosed removes it
                            // first. A value of zero or less arms no timeout.
                            mUIHandler.sendEmptyMessageDelayed(MSG_SHOW_TIMEOUT, maxShowTime * 1000);
                        }

                        setCallShow();

                        // When no activity is given, the construction context is passed only if it
                        // is an Activity; otherwise the subclass receives null.
                        if (activity != null) {
                            show(activity);
                        } else {
                            show(mContext instanceof Activity ? (Activity) mContext : null);
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        mUIHandler.removeMessages(MSG_SHOW_TIMEOUT);
                        mIsShowing = false;
                    }
                }
            });
        }
    }

    /**
     * Asks the subclass once and substitutes an empty object when it returns null or throws. It
     * then attaches the network ad object, ignoring any failure from getNetworkAd or the setter,
     * and returns the cached result on every later call.
     */
    RewardedVideoData innerGetRewardedVideoData() {
        if (mRewardedVideoData == null) {

            RewardedVideoData rewardedVideoData = null;

            try {
                rewardedVideoData = getRewardedVideoData();
                if (rewardedVideoData == null) {
                    rewardedVideoData = new RewardedVideoData();
                }
            } catch (Exception | Error e) {
                rewardedVideoData = new RewardedVideoData();
            }

            try {
                rewardedVideoData.setNetworkAd(getNetworkAd());
            } catch (Exception | Error e) {
            }

            mRewardedVideoData = rewardedVideoData;
        }

        return mRewardedVideoData;
    }

    protected RewardedVideoData getRewardedVideoData() {
        return new RewardedVideoData();
    }

    /**
     * Clears the per-load guards before notifying, then starts the reward-tip helper listening.
     * mIsShowing is left as it is here.
     */
    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();

        mHasTrackShown = false;
        mHasTrackClick = false;
        mHasTrackClose = false;

        notifyAdLoadedImpl();

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getConfigId());
        }

        // 开启监听
        RewardTipsHelper.getInstance().startListening();
    }

    /**
     * Only the first shown report per load marks the ad shown, requests a reward token, informs
     * the inner listener and then checks for reward tips; repeat reports only log.
     */
    @Override
    protected void notifyAdShown() {
        super.notifyAdShown();

        if (!mHasTrackShown) {
            mHasTrackShown = true;
            LogUtil.d(TAG, "# Ad Shown");
            setShow();
            requestRewardToken();

            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getConfigId());
            }

            prepareShowRewardTip();
        } else {
            LogUtil.d(TAG, "# Ad Shown Again");
        }
    }

    /**
     * Passes the network, the ad unit's tips config and this instance to the tip helper; tips are added only
     * when its check agrees.
     */
    private void prepareShowRewardTip() {
        // 检测是否需要显示激励提示
        boolean needAddTips = RewardTipsHelper.getInstance().checkNeedAddTips(mLineItem.getNetwork(),
                mLineItem.getAdUnitInfo().getTipsConfig(), this);

        if (needAddTips) {
            // 布局添加提示控件
            RewardTipsHelper.getInstance().addRewardTips(mLineItem.getNetwork(), mLineItem.getAdUnitInfo().getTipsConfig(), this);
        } else {
            LogUtil.d(TAG, "Add RewardVideo Tips Fail.");
        }
    }

    /**
     * Clears the previous TId both here and on the line item before asking for a new token. The
     * callback stores the token under whatever request id RewardVerifier hands back. Without
     * content info, the interaction type is sent as UNKNOWN.
     */
    private void requestRewardToken() {
        mCurrentTId = null;
        mLineItem.setTId(null);

        AdContentInfo adContentInfo = getAdContentInfo();
        RewardVerifier.requestToken(mContext,
                mLineItem,
                getSecondaryLineItem(),
                getLineItemRequestId(),
                adContentInfo != null ? adContentInfo.getInteractionType() : AdContentInfo.InteractionType.UNKNOWN,
                new RewardVerifier.TokenCallback() {
                    @Override
                    public void onToken(String requestId, String token) {
                        mRewardTokenMap.put(requestId, token);
                    }
                });
    }

    /**
     * Duration runs from the status's show-end time in milliseconds and stays 0 when that time is
     * unset; for example, a show end at 1000 ms and a click at 4500 ms give 3500. Only the first
     * click per load is tracked, but the inner listener hears every click.
     */
    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();

        if (!mHasTrackClick) {
            mHasTrackClick = true;
            LogUtil.d(TAG, "# Ad Clicked");

            long duration = 0;

            if (getStatus().getShowEnd() > 0) {
                duration = (int)(System.currentTimeMillis() - getStatus().getShowEnd());
                LogUtil.d(TAG, "click duration: " + duration + "ms");
            }

            TorneRelAdsTracker.getInstance().trackAdClicked(InnerTrackItem.create()
                            .setLineItem(mLineItem)
                            .setSecondaryLineItem(getSecondaryLineItem())
                            .setLineItemRequestId(getLineItemRequestId())
                            .setSceneId(mSceneId)
                            .setAdContentInfo(innerGetRewardedVideoData())
                            .setDuration((int)duration)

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

        // Removed on every close, so the pending timeout cannot mark the ad consumed after it has
        // closed.
        mUIHandler.removeMessages(MSG_SHOW_TIMEOUT);

        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "# Ad Closed");

            // The close duration is only computed and logged; it goes into no tracking event.
            long duration = 0;
            if (getStatus().getShowEnd() > 0) {
                duration = (int)(System.currentTimeMillis() - getStatus().getShowEnd());
                LogUtil.d(TAG, "close duration: " + duration + "ms");
            }

            // Only the first close resets mIsShowing, marks the ad consumed and notifies the inner
            // listener. Unlike repeat clicks, repeat closes are not forwarded.
            mIsShowing = false;
            setConsumed();

            if (mInnerAdListener != null) {
                mInnerAdListener.onAdClosed(mLineItem.getConfigId());
            }
        } else {
            LogUtil.d(TAG, "# Ad Closed Again");
        }
    }

    @Override
    protected void notifyAdLoadFailed(AdError error) {
        super.notifyAdLoadFailed(error);

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailedToLoad(mLineItem.getConfigId(), error);
        }
    }

    /**
     * When set, mInnerAdListener must be a RewardListener, because the video and reward
     * notifications cast it to that type.
     */
    private void notifyVideoStart() {
        LogUtil.d(TAG, "# Video Start");

        if (mInnerAdListener != null) {
            ((RewardListener)mInnerAdListener).onVideoStarted(mLineItem.getConfigId());
        }
    }

    private void notifyVideoCompleted() {
        LogUtil.d(TAG, "# Video Completed");

        if (mInnerAdListener != null) {
            ((RewardListener)mInnerAdListener).onVideoCompleted(mLineItem.getConfigId());
        }
    }

    /**
     * Uses the token stored under the current request id as the TId. If the token callback has not
     * yet fired, or stored the token under another id, the TId is null.
     */
    private void notifyRewarded(RewardedVideoAd.RewardItem rewardItem) {
        mCurrentTId = mRewardTokenMap.get(getLineItemRequestId());
        LogUtil.d(TAG, "# Rewarded: " + "["  + rewardItem + "], TId: " + getTId());

        if (mInnerAdListener != null) {
            ((RewardListener) mInnerAdListener).onRewarded(mLineItem.getConfigId(), rewardItem);
        }
    }

    public String getTId() {
        return mCurrentTId;
    }

    private void notifyRewardFailed() {
        LogUtil.d(TAG, "# Reward Failed");

        if (mInnerAdListener != null) {
            ((RewardListener)mInnerAdListener).onRewardFailed(mLineItem.getConfigId());
        }
    }

    @Override
    protected int getMaxLoadTime() {
        return 60;
    }

    /**
     * Default is 180 seconds (3 × 60); a subclass returning zero or less turns off the show
     * timeout in innerShow.
     */
    protected int getMaxShowTime() {
        return MAX_SHOW_TIME;
    }

    /**
     * innerShow calls only show(Activity), so this empty variant is never reached from this class.
     */
    @Deprecated
    protected void show() {

    }

    protected abstract void show(@Nullable Activity activity);

    // Use Weak Handler to avoid handler leak
    private static class ShowTimeoutHandler extends Handler {
        private WeakReference<AdInstance> ownerRef;
        ShowTimeoutHandler(AdInstance owner) {
            super(Looper.getMainLooper());

            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // If the owner has been garbage-collected before the timeout fires, the message is
            // dropped.
            AdInstance owner = ownerRef.get();
            if (owner == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_TIMEOUT:
                    LogUtil.d(owner.TAG, "# Reach MaxShowTime: "
                            + owner.getMaxShowTime() + "s");
                    // 并不回调广告 Closed, 但进入到终结状态, 不可再加载展示
                    owner.setConsumed();
                    break;
            }
        }
    }
}
