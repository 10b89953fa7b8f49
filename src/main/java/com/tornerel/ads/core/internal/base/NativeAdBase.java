/*
 * Builds and caches the view for a native ad and turns the ad's lifecycle callbacks into tracking
 * events and inner-listener calls. innerGetAdView picks a layout from the multi-style layout, the
 * single layout or the layout policy, then copies and inflates it and hands it to the subclass's
 * getAdView. The resulting view is cached in mAdView until the next load. Once an
 * ImpressionTracker reports that view on screen, a single call-show event is sent. The mHasTrack
 * flags make shown, clicked, call-show and closed handling run once per load, and notifyAdLoaded
 * resets them along with the cached view.
 */
package com.tornerel.ads.core.internal.base;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.InteractiveArea;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.InnerTrackItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.NativeData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.impression.ImpressionTracker;
import com.tornerel.ads.core.internal.impression.SimpleImpressionInterface;

@Deprecated
public abstract class NativeAdBase extends AbstractAd {

    /**
     * Layout sources: each setNativeAdLayout overload fills one of these three fields. Setting
     * more than one is allowed, since innerGetAdView consults them in a fixed order.
     */
    private NativeAdLayout mNativeAdLayout;
    private INativeAdLayoutPolicy mNativeAdLayoutPolicy;
    private MultiStyleNativeAdLayout mMultiStyleNativeAdLayout;
    /**
     * Once-per-load guards, all cleared by notifyAdLoaded; mAdView is cleared there too, so a
     * newly loaded ad builds a fresh view.
     */
    private boolean mHasTrackClick;
    private boolean mHasTrackShown;
    private boolean mHasTrackCallShow;
    private boolean mHasTrackClose;
    private View mAdView;

    protected NativeAdBase(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    public void setNativeAdLayout(NativeAdLayout nativeAdLayout) {
        mNativeAdLayout = nativeAdLayout;
    }

    public void setNativeAdLayout(INativeAdLayoutPolicy iNativeAdLayoutPolicy) {
        this.mNativeAdLayoutPolicy = iNativeAdLayoutPolicy;
    }

    public void setNativeAdLayout(MultiStyleNativeAdLayout multiStyleNativeAdLayout) {
        this.mMultiStyleNativeAdLayout = multiStyleNativeAdLayout;
    }

    /**
     * Feed type handed to the multi-style layout; subclasses may override it to select another
     * style, otherwise large image is used.
     */
    protected FeedType getFeedType() {
        return FeedType.LARGE_IMAGE;
    }

    /**
     * Network-specific binding of ad content into an already inflated layout; it may return null,
     * which innerGetAdViewImpl treats as a failure.
     */
    protected abstract View getAdView(NativeAdLayout nativeAdLayout);

    public View innerGetAdView() {
        return innerGetAdView(mContext);
    }

    /**
     * Repeat calls return the cached view, so a second call with a different context still yields
     * the first view. Example: with only a layout policy set, the multi-style branch is skipped,
     * mNativeAdLayout is null, and the policy's layout for mLineItem is used.
     */
    public View innerGetAdView(Context context) {
        if (mAdView != null) {
            LogUtil.d(TAG, "Has Call getAdView(), Return Last Getted View");
            return mAdView;
        }

        FeedType feedType = getFeedType();
        LogUtil.d(TAG, "FeedType: " + feedType.name());

        // Layout lookup order: multi-style layout, single layout, layout policy
        NativeAdLayout nativeAdLayout = null;
        if (mMultiStyleNativeAdLayout != null) {
            nativeAdLayout = mMultiStyleNativeAdLayout.getLayout(feedType, mLineItem);
        }
        if (nativeAdLayout == null) {
            nativeAdLayout = mNativeAdLayout;
        }

        if (nativeAdLayout == null) {
            if (mNativeAdLayoutPolicy != null) {
                nativeAdLayout = mNativeAdLayoutPolicy.getNativeAdLayout(mLineItem);
            }
        }

        if (nativeAdLayout != null) {
            // A copy is inflated rather than the stored layout, so the stored multi-style, single
            // or policy layout stays untouched for later loads. A null result is stored too, so
            // the next call runs the lookup again.
            View adView = innerGetAdViewImpl(context, nativeAdLayout.copy());
            mAdView = adView;
            return adView;
        } else {
            LogUtil.d(TAG, "getAdView() Return Null, Please setNativeAdLayout() Or use getAdView(NativeAdLayout)");
            return null;
        }
    }

    public View innerGetAdView(@NonNull NativeAdLayout nativeAdLayout) {
        return innerGetAdView(mContext, nativeAdLayout);
    }

    /**
     * Unlike the overloads without a layout, this neither reads nor fills the mAdView cache, and
     * it inflates the caller's layout itself rather than a copy.
     */
    public View innerGetAdView(Context context, @NonNull NativeAdLayout nativeAdLayout) {
        return innerGetAdViewImpl(context, nativeAdLayout);
    }

    private View innerGetAdViewImpl(Context context, @NonNull NativeAdLayout nativeAdLayout) {
        // A null context falls back to the context given at construction.
        nativeAdLayout.inflate(context != null ? context : mContext);

        // Set default InteractiveArea.All: All clickable
        if (nativeAdLayout.getInteractiveArea() == null) {
            nativeAdLayout.setInteractiveArea(InteractiveArea.All());
        }

        View adView = null;

        // Any Exception or Error from the network code is swallowed here, so a failure ends up as
        // the null view handled below instead of propagating.
        try {
            adView = getAdView(nativeAdLayout);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        if (adView == null) {
            LogUtil.d(TAG, "getAdView() Return Null, May Encounter Some Exception Or Error");

            // A null view marks the ad consumed and reports an internal error through the status
            // object. The call-show tracking below then does nothing, because it requires a
            // non-null view.
            setConsumed();
            // No getted ad
            getStatus().onAdError(AdError.INTERNAL_ERROR().appendError("Network getAdView() Return Null"));
        }

        trackCallShow(adView);

        return adView;
    }

    /**
     * Starts impression tracking only for the first non-null view after a load; the flag is set
     * before tracking, so later views never start a second tracker. When the impression is
     * recorded, the tracker is destroyed, the call-show is recorded, and an event carrying the
     * native content info is sent.
     */
    private void trackCallShow(View adView) {
        if (!mHasTrackCallShow && adView != null) {
            mHasTrackCallShow = true;
            ImpressionTracker tracker = new ImpressionTracker(mContext);
            tracker.setIsInnerAdapter(true);

            tracker.track(adView, new SimpleImpressionInterface() {
                @Override
                public void recordImpression(View view) {
                    tracker.destroy();
                    setCallShow();

                    TorneRelAdsTracker.getInstance().trackAdCallShow(InnerTrackItem.create().setLineItem(
                            mLineItem)
                            .setLineItemRequestId(getLineItemRequestId())
                            .setSceneId(mSceneId)
                            .setAdContentInfo(innerGetNativeData()));
                }
            });
        }
    }

    /**
     * Wraps the subclass's getNativeData so tracking always gets a content object: an exception or
     * Error yields an empty NativeData. A null returned by the subclass is passed through
     * unchanged.
     */
    NativeData innerGetNativeData() {
        try {
            return getNativeData();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return new NativeData();
    }

    protected NativeData getNativeData() {
        return new NativeData();
    }

    /**
     * Resets all guards and the cached view before notifyAdLoadedImpl and the inner listener run,
     * so a reloaded ad can be shown, clicked and closed again.
     */
    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();

        mHasTrackCallShow = false;
        mHasTrackShown = false;
        mHasTrackClick = false;
        mHasTrackClose = false;
        mAdView = null;

        notifyAdLoadedImpl();

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getConfigId());
        }
    }

    /**
     * Synchronized so that two concurrent shown reports cannot both pass the flag check. Only the
     * first report per load marks the ad shown and consumed and informs the inner listener; later
     * reports only log.
     */
    @Override
    protected synchronized void notifyAdShown() {
        super.notifyAdShown();

        if (!mHasTrackShown) {
            mHasTrackShown = true;
            LogUtil.d(TAG, "# Ad Shown");
            setShow();

            // Native 广告展示时需要清除
            setConsumed();

            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getConfigId());
            }
        } else {
            LogUtil.d(TAG, "# Ad Shown Again");
        }
    }

    /**
     * Only the first click per load marks the ad consumed and sends a click event, but the inner
     * listener is told about every click.
     */
    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();

        if (!mHasTrackClick) {
            mHasTrackClick = true;
            LogUtil.d(TAG, "# Ad Clicked");
            setConsumed();

            TorneRelAdsTracker.getInstance().trackAdClicked(InnerTrackItem.create().setLineItem(mLineItem)
                    .setSecondaryLineItem(getSecondaryLineItem())
                    .setLineItemRequestId(getLineItemRequestId())
                    .setSceneId(mSceneId)
                    .setAdContentInfo(innerGetNativeData()));
        } else {
            LogUtil.d(TAG, "# Ad Clicked Again");
        }

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClicked(mLineItem.getConfigId());
        }
    }

    /**
     * The flag only changes the log line; the inner listener is notified on every close.
     */
    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();

        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "# Ad Closed");
        } else {
            LogUtil.d(TAG, "# Ad Closed Again");
        }

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClosed(mLineItem.getConfigId());
        }
    }

    @Override
    protected void notifyAdLoadFailed(AdError error) {
        super.notifyAdLoadFailed(error);

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailedToLoad(mLineItem.getConfigId(), error);
        }
    }
}
