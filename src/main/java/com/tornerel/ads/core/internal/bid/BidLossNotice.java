/*
 * Builds an immutable notice through a static factory that shares the Builder class's name. The
 * caller fixes the loss type up front, may set the bid response and the winner's price, and build
 * copies all three into final fields. Anything left unset stays null or 0.0.
 */
package com.tornerel.ads.core.internal.bid;

import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;

/** Tells a bidder that its bid lost, and the winner's price. */
public class BidLossNotice {
    /**
     * There is only one constant, so every notice built from this enum is a bid loss.
     */
    public enum LossType {
        BID
    }

    private final LossType lossType;
    private final HeaderBiddingResponse bidResponse;
    private final double winnerPrice;

    private BidLossNotice(Builder builder) {
        this.lossType = builder.lossType;
        this.bidResponse = builder.bidResponse;
        this.winnerPrice = builder.winnerPrice;
    }

    /**
     * Call it as BidLossNotice.Builder(type), not with new, because Builder's constructor is
     * package-private.
     */
    public static Builder Builder(LossType lossType) {
        return new Builder(lossType);
    }

    public LossType getLossType() {
        return lossType;
    }

    public HeaderBiddingResponse getBidResponse() {
        return bidResponse;
    }

    public double getWinnerPrice() {
        return winnerPrice;
    }

    @Override
    public String toString() {
        // The bid response prints through its own toString, or as "null" where it was never set.
        return "BidLossNotice{" + lossType + ", winnerPrice=" + winnerPrice + ", " + bidResponse + "}";
    }

    public static class Builder {
        private final LossType lossType;
        private HeaderBiddingResponse bidResponse;
        private double winnerPrice;

        Builder(LossType lossType) {
            this.lossType = lossType;
        }

        public Builder setBidResponse(HeaderBiddingResponse bidResponse) {
            this.bidResponse = bidResponse;
            return this;
        }

        public Builder setWinnerPrice(double winnerPrice) {
            this.winnerPrice = winnerPrice;
            return this;
        }

        public BidLossNotice build() {
            return new BidLossNotice(this);
        }
    }
}
