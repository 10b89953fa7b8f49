/*
 * Builds an immutable notice, shaped like the loss notice, through a static factory that shares
 * the Builder class's name. The win type is fixed when the builder is made, while the bid response
 * and beat price are optional. Build copies all three into final fields, and unset ones stay null
 * or 0.0.
 */
package com.tornerel.ads.core.internal.bid;

import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;

/** Tells a bidder that its bid won (the waterfall's bid, or its ad shown) and by how much. */
public class BidWinNotice {
    /**
     * BID and SHOW label the two kinds of win; nothing in this class treats them differently.
     */
    public enum WinType {
        BID, SHOW
    }

    private final WinType winType;
    private final HeaderBiddingResponse bidResponse;
    private final double beatPrice;

    private BidWinNotice(Builder builder) {
        this.winType = builder.winType;
        this.bidResponse = builder.bidResponse;
        this.beatPrice = builder.beatPrice;
    }

    /**
     * Builder's constructor is package-private, so code outside this package must start here.
     */
    public static Builder Builder(WinType winType) {
        return new Builder(winType);
    }

    public WinType getWinType() {
        return winType;
    }

    public HeaderBiddingResponse getBidResponse() {
        return bidResponse;
    }

    public double getBeatPrice() {
        return beatPrice;
    }

    @Override
    public String toString() {
        return "BidWinNotice{" + winType + ", beatPrice=" + beatPrice + ", " + bidResponse + "}";
    }

    public static class Builder {
        private final WinType winType;
        private HeaderBiddingResponse bidResponse;
        private double beatPrice;

        Builder(WinType winType) {
            this.winType = winType;
        }

        public Builder setBidResponse(HeaderBiddingResponse bidResponse) {
            this.bidResponse = bidResponse;
            return this;
        }

        /**
         * The price this bid beat; left unset it reads 0.0, which is indistinguishable from a real
         * zero.
         */
        public Builder setBeatPrice(double beatPrice) {
            this.beatPrice = beatPrice;
            return this;
        }

        public BidWinNotice build() {
            return new BidWinNotice(this);
        }
    }
}
