package com.tornerel.ads.core.api.listener;

/** A network's bid: its eCPM and the network's own bid object. */
public class HeaderBiddingResponse {
    private final double ecpm;
    private final Object bid;

    public HeaderBiddingResponse(double ecpm, Object bid) {
        this.ecpm = ecpm;
        this.bid = bid;
    }

    public double getECPM() {
        return ecpm;
    }

    public Object getBid() {
        return bid;
    }

    @Override
    public String toString() {
        return "HeaderBiddingResponse{eCPM=" + ecpm + "}";
    }
}
