package com.tornerel.ads.core.api.model;

import com.tornerel.ads.core.api.segment.Segment;

/**
 * An ad unit: the place in the app that loads ads through a waterfall of line items.
 */
public interface IAdUnit {
    String getId();

    AdType getAdType();

    Segment getSegment();
}
