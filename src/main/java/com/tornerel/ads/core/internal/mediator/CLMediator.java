package com.tornerel.ads.core.internal.mediator;

import com.tornerel.ads.core.api.requestfilter.LineItemFilter;
import com.tornerel.ads.core.internal.adconfig.model.AdUnit;
import com.tornerel.ads.core.internal.base.AdBase;

/** The waterfall without the header-bidding wait: its line items load at once. */
public class CLMediator<T extends AdBase> extends WaterfallMediator<T> {

    public CLMediator(AdUnit adUnit, LineItemFilter lineItemFilter, AdapterFactory<T> adapterFactory) {
        super(adUnit, lineItemFilter, adapterFactory);
    }
}
