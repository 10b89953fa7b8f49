package com.tornerel.ads.core.api.listener;

/** A network's answer to a header bid. */
public interface HeaderBiddingListener {
    void onBidSuccess(HeaderBiddingResponse response);

    void onBidFailed(AdError adError);
}
