package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;

/** A line item's header-bid result, by its config id. */
public interface FeedEventListener {
    void onHeaderBiddingSuccess(String configId, HeaderBiddingResponse response);

    void onHeaderBiddingFailed(String configId, AdError adError);
}
