/*
 * Declares the contract that each waterfall adapter implements, with no state or behaviour of its
 * own. It covers header bidding (a check, the bid, readiness, and win and loss notices), loading
 * (a check, the load, readiness), status, and destroy. It also has getters for the line item, the
 * two request ids, the versions and the network ad.
 */
package com.tornerel.ads.core.internal.base;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.internal.bid.BidLossNotice;
import com.tornerel.ads.core.internal.bid.BidWinNotice;
import com.tornerel.ads.core.internal.listener.AdUnitListener;
import com.tornerel.ads.core.internal.listener.FeedEventListener;

/**
 * A line item's adapter as the waterfall drives it: header bid, load, readiness, status and
 * destroy. The type parameters name the adapter's network ad and listener types for subclasses.
 */
public abstract class AdBase<A, L> {

    public abstract AdapterStatus getStatus();

    public abstract String getSceneId();

    /**
     * Ad events and header-bidding events go to two separate listeners, set through these two
     * methods.
     */
    public abstract void setAdListener(AdUnitListener listener);

    public abstract void setHeaderBiddingListener(FeedEventListener listener);

    public abstract boolean innerHeaderBidding();

    public abstract boolean innerCanHeaderBidding();

    public abstract boolean innerIsHeaderBiddingReady();

    public abstract void innerNotifyHeaderBiddingWin(BidWinNotice bidWinNotice);

    public abstract void innerNotifyHeaderBiddingLoss(BidLossNotice bidLossNotice);

    public abstract ILineItem getLineItem();

    public abstract String getAdUnitRequestId();

    public abstract String getLineItemRequestId();

    public abstract String getMediationVersion();

    public abstract String getNetworkSdkVersion();

    public abstract boolean innerLoadAd();

    public abstract boolean innerCanLoad();

    public abstract boolean innerIsReady();

    public abstract void innerDestroy();

    /**
     * Declared as a plain abstract method taking a raw AdBase, without implementing Comparable.
     */
    public abstract int compareTo(AdBase o);

    public abstract SecondaryLineItem getSecondaryLineItem();

    /**
     * Returns Object, even though the type parameter A names the network ad type for subclasses.
     */
    public abstract Object getNetworkAd();
}
