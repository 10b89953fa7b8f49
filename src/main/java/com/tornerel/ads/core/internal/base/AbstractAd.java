/*
 * Runs one ad network's line item through header bidding, loading, showing and destroying, with
 * the progress kept in an AdapterStatus object. Subclasses supply loadAd and destroy, plus
 * optional hooks such as headerBidding, isReady and notifyHeaderBiddingWin. The network SDK
 * reports back through the AdListener and HeaderBiddingListener built in the constructor. A
 * bidding item usually goes innerHeaderBidding, then a bid success that stores mBidResponse, then
 * innerLoadAd (started automatically in shuffle mode), then one win or loss notice and one show
 * notice. Each request arms a delayed main-looper message that a matching result cancels, so a
 * result that never arrives becomes a TIMEOUT error.
 */
package com.tornerel.ads.core.internal.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tornerel.ads.core.api.ad.config.AdConfig;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.lifecycle.LifecycleListener;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.LoadMode;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.tracker.InnerTrackItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adconfig.model.LineItemConfig;
import com.tornerel.ads.core.internal.bid.BidLossNotice;
import com.tornerel.ads.core.internal.bid.BidWinNotice;
import com.tornerel.ads.core.internal.lifecycle.ActivityTracker;
import com.tornerel.ads.core.internal.listener.AdUnitListener;
import com.tornerel.ads.core.internal.listener.FeedEventListener;

import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class AbstractAd extends AdBase {
    /**
     * Assigned before the constructor body runs, so the setTag() hook called first in the
     * constructor can replace it.
     */
    protected String TAG = this.getClass().getSimpleName();
    Context mContext;
    String mSceneId;
    LineItemConfig mLineItem;
    /**
     * Holds this item's load, bid, show and readiness state; most checks below defer to it.
     */
    private AdapterStatus mStatus;
    private AdConfig mAdConfig;
    private NetworkConfigs mNetworkConfigs;
    private LifecycleListener mLifecycleListener;
    private SecondaryLineItem mSecondaryLineItem;
    private String mLineItemRequestId;
    private String mAdUnitRequestId;
    private HeaderBiddingResponse mBidResponse;
    /**
     * Set by innerDestroy right away, before the posted destroy() has run.
     */
    boolean mIsDestroyed;
    AdListener mAdListener;
    AdUnitListener mInnerAdListener;
    private HeaderBiddingListener mHeaderBiddingListener;
    private FeedEventListener mInnerHeaderBiddingListener;
    /**
     * Both flags are cleared on every bid success, so each new bid response gets at most one
     * win-or-loss notice and one show notice.
     */
    private boolean mHasNotifyBidResult;
    private boolean mHasNotifyBidShow;

    /**
     * Handler message codes; the header bidding code is the next value, 4099.
     */
    private static final int MSG_LOAD_TIMEOUT = 4098;
    private static final int MSG_HEADER_BIDDING_TIMEOUT = MSG_LOAD_TIMEOUT + 1;
    private Handler mUIHandler;

    /**
     * Stamps the network and mediation versions on the line item, then builds the status with a
     * tag made as prefix + "_" + suffix, e.g. "home" and "banner" give "home_banner".
     */
    AbstractAd(Context context, ILineItem lineItem) {
        setTag();
        this.mContext = context;
        // The cast needs the caller to pass a LineItemConfig; any other ILineItem throws
        // ClassCastException.
        this.mLineItem = (LineItemConfig) lineItem;
        // These overridable getters run during construction, so a subclass override sees its own
        // fields still uninitialized.
        this.mLineItem.setNetworkSdkVersion(getNetworkSdkVersion());
        this.mLineItem.setMediationVersion(getMediationVersion());
        LogUtil.d(TAG, "LineItem is: " + mLineItem.toDebugString());
        mStatus = new AdapterStatus(mLineItem);
        mStatus.setTag(mLineItem.getAdUnitInfo().getTagPrefix().concat("_").concat(mLineItem.getAdUnitInfo().getTagSuffix()));

        // Timeout messages go to a main-looper handler that only weakly references this ad.
        mUIHandler = new TimeoutHandler(this);
        // Bid results from the network go to private notifiers, which cancel the bidding timeout
        // first.
        mHeaderBiddingListener = new HeaderBiddingListener() {
            @Override
            public void onBidSuccess(HeaderBiddingResponse response) {
                notifyHeaderBiddingSuccess(response);
            }

            @Override
            public void onBidFailed(AdError adError) {
                notifyHeaderBiddingFailed(adError);
            }
        };
        // Subclasses get this listener from getListener(); a load success first passes the
        // interaction-type skip check.
        mAdListener = new AdListener() {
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
            public void onAdFailedToLoad(AdError adError) {
                notifyAdLoadFailed(adError);
            }
        };
    }

    public AdContentInfo getAdContentInfo() {
        return getAdContentInfo(null);
    }

    // Content info comes from the concrete ad type; errors fall back to an empty info
    public AdContentInfo getAdContentInfo(Feed<?> feed) {
        // Picks the data getter by runtime type, and AdInstance is read as rewarded video.
        // Exceptions and Errors are swallowed, and the finally block makes sure a non-null info
        // goes back with its network ad set.
        AdContentInfo adContentInfo = null;
        try {
            if (this instanceof BannerAd) {
                BannerAd bannerAd = (BannerAd) this;
                adContentInfo = bannerAd.innerGetBannerData();
            } else if (this instanceof BaseInterstitialAd) {
                BaseInterstitialAd interstitialAd = (BaseInterstitialAd) this;
                adContentInfo = interstitialAd.innerGetInterstitialData();
            } else if (this instanceof BaseFeedAd) {
                BaseFeedAd feedAd = (BaseFeedAd) this;
                adContentInfo = feedAd.innerGetFeedData(feed != null ? feed.getOriginData() : null);
            } else if (this instanceof AdInstance) {
                AdInstance adInstance = (AdInstance) this;
                adContentInfo = adInstance.innerGetRewardedVideoData();
            } else if (this instanceof NativeAd2) {
                NativeAd2 adInstance = (NativeAd2) this;
                adContentInfo = adInstance.innerGetAdContentInfo();
            }
            if (adContentInfo == null) {
                adContentInfo = new AdContentInfo();
            }
        } catch (Exception | Error ignored) {
        } finally {
            try {
                if (adContentInfo == null) {
                    adContentInfo = new AdContentInfo();
                }
                // With a feed the network ad is the feed's origin data; without one it is
                // getNetworkAd(), which is null unless a subclass overrides it.
                adContentInfo.setNetworkAd(feed != null ? feed.getOriginData() : getNetworkAd());
            } catch (Exception | Error ignored) {}
        }
        return adContentInfo;
    }

    /**
     * Runs for every onAdLoaded. When skipAd matches, a network success is reported as an
     * INTERNAL_ERROR load failure.
     */
    void checkSkipAdAndNotifyResult() {
        AdContentInfo adContentInfo = getAdContentInfo();
        if (skipAd(adContentInfo)) {
            notifyAdLoadFailed(AdError.INTERNAL_ERROR()
                    .appendError(
                            "Skip ad by interaction type: " +
                                    adContentInfo.getInteractionType().name()
                    ));
        } else {
            notifyAdLoaded();
        }
    }

    /**
     * The ad unit's skip list is a comma-separated string of interaction type ids. For "2,5", a
     * type with id 5 returns true. Entries are not trimmed, so " 5" in "2, 5" never matches. A
     * null info, a null type or an empty list returns false.
     */
    protected boolean skipAd(AdContentInfo adContentInfo) {
        if (adContentInfo != null) {
            AdContentInfo.InteractionType interactionType = adContentInfo.getInteractionType();
            if (interactionType != null) {
                try {
                    String skipTypes = mLineItem.getAdUnitInfo().getSkipInteractionTypes();
                    if (!TextUtils.isEmpty(skipTypes)) {
                        String[] ids = skipTypes.split(",");
                        for (String id : ids) {
                            if (String.valueOf(interactionType.getId()).equals(id)) {
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return false;
    }

    /**
     * A fresh lowercase UUID for each bid or load attempt, so tracker events for that attempt
     * share one id.
     */
    void generateLineItemRequestId() {
        mLineItemRequestId = UUID.randomUUID().toString().toLowerCase();
        LogUtil.d(TAG, "LineItem RequestId is: " + mLineItemRequestId);
    }

    protected void setTag() { }

    protected AdListener getListener() {
        return mAdListener;
    }

    @Override
    public AdapterStatus getStatus() {
        return mStatus;
    }

    /**
     * A null or empty scene id is ignored and the previous value is kept.
     */
    public void setSceneId(String sceneId) {
        if (!TextUtils.isEmpty(sceneId)) {
            this.mSceneId = sceneId;
            LogUtil.d(TAG, "setSceneId: " + sceneId);
        }
    }

    @Override
    public String getSceneId() {
        return mSceneId;
    }

    protected HeaderBiddingListener getHeaderBiddingListener() {
        return mHeaderBiddingListener;
    }

    @Override
    public void setAdListener(AdUnitListener listener) {
        this.mInnerAdListener = listener;
    }

    @Override
    public void setHeaderBiddingListener(FeedEventListener listener) {
        this.mInnerHeaderBiddingListener = listener;
    }

    /**
     * Starts only when no ready ad, no ready bid and a status that allows bidding. It clears the
     * old response, marks load start and creates request ids right away. The timeout and the
     * network call are posted to the main thread, so true means the bid was scheduled, not
     * finished.
     */
    @Override
    public boolean innerHeaderBidding() {
        if (canHeaderBidding()) {
            mBidResponse = null;
            LogUtil.d(TAG, "Can HeaderBidding");
            notifyHeaderBidding();
            generateLineItemRequestId();
            setAdUnitRequestId(mLineItem.getAdUnitInfo().getRequestId());
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The limit is given in seconds: the default 10 becomes 10000 ms. The
                        // timer is armed before headerBidding() so that a result delivered
                        // synchronously can still remove it.
                        mUIHandler.sendEmptyMessageDelayed(MSG_HEADER_BIDDING_TIMEOUT,
                                getMaxHeaderBiddingTime() * 1000);
                        headerBidding();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Default does nothing, so without an override every bid attempt ends in the timeout failure.
     */
    protected void headerBidding() { }

    protected int getMaxHeaderBiddingTime() {
        return 10;
    }

    private void notifyHeaderBidding() {
        LogUtil.d(TAG, "HeaderBidding...");
        getStatus().markLoadStart();
    }

    /**
     * Keeps the response for later win, loss and show notices, tells the inner listener, and
     * tracks the bid as a load with the time spent.
     */
    private void notifyHeaderBiddingSuccess(HeaderBiddingResponse response) {
        mUIHandler.removeMessages(MSG_HEADER_BIDDING_TIMEOUT);
        this.mBidResponse = response;
        mHasNotifyBidResult = false;
        mHasNotifyBidShow = false;
        LogUtil.d(TAG, "HeaderBidding Success: " + response);
        getStatus().markLoadEnd();
        if (mInnerHeaderBiddingListener != null) {
            mInnerHeaderBiddingListener.onHeaderBiddingSuccess(mLineItem.getConfigId(), response);
        }

        long spentTime = getStatus().getLoadTime();
        LogUtil.d(TAG, "HeaderBidding Success SpentTime is " + spentTime + "ms");
        // In shuffle mode a successful bid goes straight into innerLoadAd, which still applies its
        // own canLoad checks.
        if (mLineItem.getAdUnitInfo().getLoadMode().getMode() == LoadMode.Mode.SHUFFLE) {
            innerLoadAd();
        }
        TorneRelAdsTracker.getInstance().trackAdLoadedOnly(
                InnerTrackItem.create()
                        .setLineItem(mLineItem)
                        .setSecondaryLineItem(getSecondaryLineItem())
                        .setLineItemRequestId(getLineItemRequestId())
                        .setAdUnitRequestId(getAdUnitRequestId())
                        .setDuration(spentTime)
                        .setAdContentInfo(getAdContentInfo())
        );
    }

    /**
     * mBidResponse was cleared when bidding began and stays null here, so win and loss notices are
     * ignored after a failed bid.
     */
    private void notifyHeaderBiddingFailed(AdError error) {
        mUIHandler.removeMessages(MSG_HEADER_BIDDING_TIMEOUT);
        getStatus().onLoadFailed(error);
        error.setLineItem(mLineItem);
        error.setLineItemFailedSpentTime(getStatus().getFailLatency());
        LogUtil.e(TAG, "HeaderBidding Failed, Error is:\n" + error);
        if (mInnerHeaderBiddingListener != null) {
            mInnerHeaderBiddingListener.onHeaderBiddingFailed(mLineItem.getConfigId(), error);
        }
    }

    @Override
    public boolean innerCanHeaderBidding() {
        return canHeaderBidding();
    }

    /**
     * Bidding is allowed only when neither a loaded ad nor a bid result is ready and the status
     * permits it.
     */
    boolean canHeaderBidding() {
        return !innerIsReady()
                && !innerIsHeaderBiddingReady()
                && getStatus().canHeaderBidding();
    }

    @Override
    public boolean innerIsHeaderBiddingReady() {
        // If the subclass check throws, the ad counts as ready and the status alone decides.
        boolean isAdReady = true;
        try {
            isAdReady = isHeaderBiddingReady();
        } catch (Exception | Error e) {
        }
        return getStatus().isHeaderBidReady() && isAdReady;
    }

    protected boolean isHeaderBiddingReady() {
        return true;
    }

    @Override
    public void innerNotifyHeaderBiddingWin(BidWinNotice bidWinNotice) {
        // Acts only for header-bidding items that hold a response and have not yet reported a
        // result. Win and loss share the flag, so whichever comes first is the only one sent.
        if (mLineItem.isHeaderBidding()
                && mBidResponse != null
                && !mHasNotifyBidResult) {
            mHasNotifyBidResult = true;

            // Rebuilt so the subclass gets the stored bid response together with the caller's win
            // type and beat price.
            BidWinNotice realBidWinNotice = BidWinNotice.Builder(bidWinNotice.getWinType())
                    .setBidResponse(mBidResponse)
                    .setBeatPrice(bidWinNotice.getBeatPrice())
                    .build();
            LogUtil.d(TAG, "NotifyHeaderBiddingWin: " + realBidWinNotice);
            try {
                notifyHeaderBiddingWin(realBidWinNotice);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void innerNotifyHeaderBiddingLoss(BidLossNotice bidLossNotice) {
        if (mLineItem.isHeaderBidding()
                && mBidResponse != null
                && !mHasNotifyBidResult) {
            mHasNotifyBidResult = true;

            BidLossNotice realBidLossNotice = BidLossNotice.Builder(bidLossNotice.getLossType())
                    .setBidResponse(mBidResponse)
                    .setWinnerPrice(bidLossNotice.getWinnerPrice())
                    .build();
            LogUtil.d(TAG, "NotifyHeaderBiddingLoss: " + bidLossNotice);
            // Makes the same status call as setHeaderBiddingConsumed before the loss reaches the
            // subclass.
            getStatus().markDestroyed();
            try {
                notifyHeaderBiddingLoss(realBidLossNotice);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyHeaderBiddingWin(BidWinNotice bidWinNotice) { }

    protected void notifyHeaderBiddingLoss(BidLossNotice bidLossNotice) { }

    private void notifyAdLoading() {
        LogUtil.d(TAG, "# Ad Loading");
        getStatus().startLoading();
    }

    /**
     * The base version only cancels the load timeout; subclasses build on it.
     */
    protected void notifyAdLoaded() {
        mUIHandler.removeMessages(MSG_LOAD_TIMEOUT);
    }

    /**
     * Sorts a load result into three cases. If still loading, it is a normal finish. If not
     * loading but enabled (set by the timeout handler), the result came after the limit: it
     * finishes and clears the flag. Otherwise the network loaded on its own, so the ad is marked
     * ready and tracked as a new request with a fresh id.
     */
    void notifyAdLoadedImpl() {
        if (!getStatus().isLoading()) {
            if (getStatus().isEnabled()) {
                LogUtil.d(TAG, "# Ad Loaded After MaxLoadTime");
                getStatus().setEnabled(false);
                getStatus().finishLoading();
                logLoadSpentTime();
            } else {
                LogUtil.d(TAG, "# Ad Auto Request Loaded");
                getStatus().markReady();
                generateLineItemRequestId();
                TorneRelAdsTracker.getInstance().trackAdRequest(
                        InnerTrackItem.create()
                                .setLineItem(mLineItem)
                                .setLineItemRequestId(getLineItemRequestId())
                                .setAdUnitRequestId(getAdUnitRequestId())
                );
            }
        } else {
            LogUtil.d(TAG, "# Ad Loaded");
            getStatus().finishLoading();
            logLoadSpentTime();
        }
    }

    protected void logLoadSpentTime() {
        // Duration comes in milliseconds and is logged in seconds, e.g. 2500 gives 2.5s.
        float spentTime = getStatus().getLoadDuration() / 1000f;
        LogUtil.d(TAG, "Load Success SpentTime is " + spentTime + "s");
    }

    protected void notifyAdShown() {
        notifyHeaderBiddingWinShow();
    }

    private void notifyHeaderBiddingWinShow() {
        // Sends one SHOW win notice per bid response, carrying whatever mBidResponse holds at that
        // moment.
        if (mLineItem.isHeaderBidding() && !mHasNotifyBidShow) {
            mHasNotifyBidShow = true;

            BidWinNotice bidWinNotice = BidWinNotice.Builder(BidWinNotice.WinType.SHOW)
                    .setBidResponse(mBidResponse)
                    .build();
            LogUtil.d(TAG, "NotifyHeaderBiddingWin: " + bidWinNotice);
            try {
                notifyHeaderBiddingWin(bidWinNotice);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyAdClicked() { }

    protected void notifyAdClosed() { }

    /**
     * An enabled status here means the load timeout already fired, so this failure is late.
     * Enabled is cleared afterwards, and the error gets the line item and its failure latency.
     */
    protected void notifyAdLoadFailed(AdError error) {
        if (getStatus().isEnabled()) {
            LogUtil.d(TAG, "# Ad Failed After MaxLoadTime");
        }
        mUIHandler.removeMessages(MSG_LOAD_TIMEOUT);
        getStatus().setEnabled(false);
        getStatus().onAdError(error);
        error.setLineItem(mLineItem);
        error.setLineItemFailedSpentTime(getStatus().getErrorLatency());
        LogUtil.e(TAG, "Load Failed, Error is:\n" + error);
    }

    /**
     * setCallShow, setShow and setConsumed mark the start of a show, its end and the close.
     * Closing also resets the line item's updated eCPM.
     */
    void setCallShow() {
        LogUtil.d(TAG, "# setCallShow");
        getStatus().markShowStart();
    }

    void setShow() {
        LogUtil.d(TAG, "# setShow");
        getStatus().markShowEnd();
    }

    void setConsumed() {
        LogUtil.d(TAG, "# setConsumed");
        getStatus().markClosed();
        mLineItem.resetUpdatedEcpm();
    }

    @Override
    public ILineItem getLineItem() {
        return mLineItem;
    }

    private void setAdUnitRequestId(String adUnitRequestId) {
        mAdUnitRequestId = adUnitRequestId;
    }

    @Override
    public String getAdUnitRequestId() {
        return mAdUnitRequestId;
    }

    @Override
    public String getLineItemRequestId() {
        return mLineItemRequestId;
    }

    /**
     * Both version getters default to empty strings, which the constructor writes to the line
     * item.
     */
    @Override
    public String getMediationVersion() {
        return "";
    }

    @Override
    public String getNetworkSdkVersion() {
        return "";
    }

    public int getNetworkId() {
        return mLineItem.getNetwork().getNetworkId();
    }

    public void setNetworkConfigs(NetworkConfigs configs) {
        mNetworkConfigs = configs;
    }

    protected NetworkConfigs getNetworkConfigs() {
        return mNetworkConfigs;
    }

    /**
     * Returns null when no network configs were set.
     */
    protected <C> C getNetworkConfig(Class<C> configClass) {
        return mNetworkConfigs != null ? mNetworkConfigs.getNetworkConfig(configClass) : null;
    }

    protected <C> C getNetworkConfigOrGlobal(Class<C> configClass) {

        // Without per-item configs, falls back to the global config for the class.
        return mNetworkConfigs != null
                ? mNetworkConfigs.getNetworkConfigOrGlobal(configClass)
                : NetworkConfigs.getGlobalNetworkConfig(configClass);
    }

    public void setAdConfig(AdConfig adConfig) {
        mAdConfig = adConfig;
    }

    public AdConfig getAdConfig() {
        return mAdConfig;
    }

    /**
     * Runs only when canLoad passes. The request is posted to the main thread, so true means the
     * load was scheduled.
     */
    @Override
    public boolean innerLoadAd() {
        if (canLoad()) {
            LogUtil.d(TAG, mLineItem.isHeaderBidding() ? "# Load Ad From HeaderBidding" : "# Load Ad");
            notifyAdLoading();
            // Bidding items keep the request ids made at bid time, so load events line up with
            // their bid; plain items get fresh ids here.
            if (!mLineItem.isHeaderBidding()) {
                generateLineItemRequestId();
                setAdUnitRequestId(mLineItem.getAdUnitInfo().getRequestId());
            }
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The lifecycle listener is fetched once and reused; null means nothing is
                        // registered.
                        if (mLifecycleListener == null) {
                            mLifecycleListener = getLifecycleListener();
                        }
                        if (mLifecycleListener != null) {
                            ActivityTracker.getInstance().addLifecycleListener(mLifecycleListener);
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }

                    try {
                        // Clears the late-result flag from any earlier timeout before arming a new
                        // one. The default 30 s becomes 30000 ms.
                        getStatus().setEnabled(false);
                        mUIHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT,
                                getMaxLoadTime() * 1000);
                        // Called for every load, bidding or not; only bidding items log it.
                        setHeaderBiddingConsumed();
                        if (mLineItem.isHeaderBidding()) {
                            LogUtil.d(TAG, "# setHeaderBiddingConsumed");
                        }
                        loadAd();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            });

            return true;
        } else {
            LogUtil.d(TAG, "# innerLoadAd return false");
        }

        return false;
    }

    private void setHeaderBiddingConsumed() {
        getStatus().markDestroyed();
    }

    @Override
    public boolean innerCanLoad() {
        return canLoad();
    }

    /**
     * Bidding items need a ready bid to load. Both kinds need no ready ad and a status that allows
     * loading.
     */
    protected boolean canLoad() {
        if (mLineItem.isHeaderBidding()) {
            boolean canLoadBidding = innerIsHeaderBiddingReady()
                    && !innerIsReady()
                    && getStatus().canLoad();
            LogUtil.d(TAG, "# canLoadBidding : " + canLoadBidding);
            return canLoadBidding;
        } else {
            boolean canLoadNormal = !innerIsReady()
                    && getStatus().canLoad();
            LogUtil.d(TAG, "# canLoadNormal : " + canLoadNormal);
            return canLoadNormal;
        }
    }

    @Override
    public boolean innerIsReady() {
        // A throwing subclass check counts as ready, so the status's ready-and-not-expired state
        // decides.
        boolean isAdReady = true;
        try {
            isAdReady = isReady();
        } catch (Exception | Error e) {
        }
        return getStatus().isReadyAndNotExpired() && isAdReady;
    }

    protected boolean isReady() {
        return true;
    }

    protected int getMaxLoadTime() {
        return 30;
    }

    @Override
    public void innerDestroy() {
        LogUtil.d(TAG, "# Destroy");
        // The lifecycle listener is removed at once, while the subclass destroy() runs later on
        // the main thread, after mIsDestroyed is already true.
        ActivityTracker.getInstance().removeLifecycleListener(mLifecycleListener);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    destroy();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
        mIsDestroyed = true;
    }

    protected abstract void loadAd();

    protected abstract void destroy();

    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    public int compareTo(@NonNull AdBase o) {
        return mLineItem.compareByPriority((LineItemConfig) o.getLineItem());
    }

    protected void setSecondaryLineItem(SecondaryLineItem secondaryLineItem) {
        mSecondaryLineItem = secondaryLineItem;
    }

    @Override
    public SecondaryLineItem getSecondaryLineItem() {
        return mSecondaryLineItem;
    }

    @Override
    public Object getNetworkAd() {
        return null;
    }

    // Reports load and header bidding timeouts on the main thread
    public static class TimeoutHandler extends Handler {
        /**
         * A weak reference, so pending delayed messages do not keep the ad alive; a collected ad
         * makes the message a no-op.
         */
        private WeakReference<AbstractAd> adRef;

        TimeoutHandler(AbstractAd ad) {
            super(Looper.getMainLooper());
            adRef = new WeakReference<>(ad);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AbstractAd ad = adRef.get();
            if (ad == null) return;
            switch (msg.what) {
                case MSG_LOAD_TIMEOUT:
                    // Reports the failure first, because notifyAdLoadFailed clears enabled.
                    // Enabled is then set to true so a later result counts as arriving after
                    // MaxLoadTime.
                    ad.notifyAdLoadFailed(AdError.TIMEOUT().appendError("# TimeOut After MaxLoadTime: " + ad.getMaxLoadTime() + "s"));
                    ad.getStatus().setEnabled(true);
                    break;
                case MSG_HEADER_BIDDING_TIMEOUT:
                    // The bidding timeout takes the same path as a network bid failure, including
                    // the inner listener callback.
                    ad.notifyHeaderBiddingFailed(AdError.TIMEOUT().appendError("# TimeOut After MaxHeaderBiddingTime: " + ad.getMaxHeaderBiddingTime() + "s"));
                    break;
            }
        }
    }
}
