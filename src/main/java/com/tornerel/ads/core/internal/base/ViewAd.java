/*
 * Forwards the base adapter's load, show, click, close and load-failure notices to the inner
 * listener, keyed by the line item's config id. It also limits show, click tracking and close to
 * once per successful load. A load clears three flags. After that, notifyAdShown, notifyAdClicked
 * and notifyAdClosed each set their own flag on the first call and skip the guarded work on later
 * calls. The superclass method runs first in every override, so AbstractAd's handling happens on
 * every call, repeats included. Clicks are the odd case: the tracker records one click per load,
 * but the listener hears every click.
 */
package com.tornerel.ads.core.internal.base;

import android.content.Context;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.InnerTrackItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;

/**
 * An adapter whose ad is a view that the app holds (banner, splash): its network's events reach
 * the waterfall as the interstitial's do; a shown, click and close count once per load.
 */
abstract class ViewAd extends AbstractAd {
    /**
     * Set by the first show after a load and cleared only by notifyAdLoaded; the two flags below
     * follow the same rule.
     */
    private boolean hasTrackShown;
    private boolean hasTrackClick;
    private boolean hasTrackClose;

    ViewAd(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();
        // The flags are cleared before the listener hears onAdLoaded, so after a reload a new
        // show, click and close each pass once more.
        hasTrackShown = false;
        hasTrackClick = false;
        hasTrackClose = false;
        notifyAdLoadedImpl();
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getConfigId());
        }
    }

    @Override
    protected void notifyAdShown() {
        super.notifyAdShown();
        if (!hasTrackShown) {
            hasTrackShown = true;
            LogUtil.d(TAG, "# Ad Shown");
            // setShow and the listener's onAdShown run only on the first show since the last load.
            setShow();
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getConfigId());
            }
        }
    }

    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();
        if (!hasTrackClick) {
            hasTrackClick = true;
            TorneRelAdsTracker.getInstance().trackAdClicked(InnerTrackItem.create()
                    .setLineItem(mLineItem)
                    .setSecondaryLineItem(getSecondaryLineItem())
                    .setLineItemRequestId(getLineItemRequestId())
                    .setSceneId(mSceneId)
                    .setAdContentInfo(getAdContentInfo()));
        }
        // This call sits outside the guard: every click reaches the listener, while only the first
        // is tracked.
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClicked(mLineItem.getConfigId());
        }
    }

    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();
        if (!hasTrackClose) {
            hasTrackClose = true;
            // The first close marks the ad consumed; a second close from the network is dropped,
            // with no setConsumed and no listener call.
            setConsumed();
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdClosed(mLineItem.getConfigId());
            }
        }
    }

    @Override
    protected void notifyAdLoadFailed(AdError error) {
        super.notifyAdLoadFailed(error);
        // Failure leaves the flags as they were until the next successful load resets them.
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailedToLoad(mLineItem.getConfigId(), error);
        }
    }
}
