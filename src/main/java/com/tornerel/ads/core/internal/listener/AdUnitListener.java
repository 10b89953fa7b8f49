package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.listener.AdError;

/** A line item's or an ad unit's events, by the line item's config id. */
public interface AdUnitListener {
    void onAdLoaded(String configId);

    void onAdFailedToLoad(String configId, AdError adError);

    void onAdShown(String configId);

    void onAdClicked(String configId);

    void onAdClosed(String configId);
}
