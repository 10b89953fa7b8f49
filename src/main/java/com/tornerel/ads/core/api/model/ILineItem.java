/*
 * Exposes a line item's identity, network, server settings, eCPM, timeouts and ad-unit link, along
 * with two mutators, updateEcpm and enableEventTrack.
 */
package com.tornerel.ads.core.api.model;

import java.util.Map;

/**
 * A line item of an ad unit's waterfall: one network's unit with its settings.
 */
public interface ILineItem {
    String getId();

    String getName();

    Network getNetwork();

    Map<String, String> getServerExtras();

    String getNetworkAdUnitId();

    int getPriority();

    float getEcpm();

    SecondaryLineItem getSecondaryLineItem();

    String getNetworkSdkVersion();

    String getMediationVersion();

    IAdUnit getAdUnit();

    AdType getAdType();

    BannerAdSize getBannerAdSize();

    int getBannerRefreshInterval();

    /**
     * The eCPM set here is what TorneRelAdsTracker later reports under "ecpm".
     */
    void updateEcpm(float ecpm);

    boolean isHeaderBidding();

    int getRequestTimeOut();

    int getHeaderBiddingTimeOut();

    void enableEventTrack(boolean enable);

    String getTId();
}
