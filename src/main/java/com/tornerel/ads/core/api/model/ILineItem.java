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
}
