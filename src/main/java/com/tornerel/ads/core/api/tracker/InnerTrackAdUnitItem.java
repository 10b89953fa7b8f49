package com.tornerel.ads.core.api.tracker;

import com.tornerel.ads.core.api.model.IAdUnit;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.SecondaryLineItem;

/** What an ad unit's load event is about: the unit, the line item that filled it, and the time. */
public class InnerTrackAdUnitItem {
    IAdUnit adUnit;
    ILineItem lineItem;
    SecondaryLineItem secondaryLineItem;
    long loadSpentTime;

    public InnerTrackAdUnitItem setAdUnit(IAdUnit adUnit) {
        this.adUnit = adUnit;
        return this;
    }

    public InnerTrackAdUnitItem setLineItem(ILineItem lineItem) {
        this.lineItem = lineItem;
        return this;
    }

    public InnerTrackAdUnitItem setSecondaryLineItem(SecondaryLineItem secondaryLineItem) {
        this.secondaryLineItem = secondaryLineItem;
        return this;
    }

    public InnerTrackAdUnitItem setLoadSpentTime(long loadSpentTime) {
        this.loadSpentTime = loadSpentTime;
        return this;
    }
}
