package com.tornerel.ads.core.api.requestfilter;

import com.tornerel.ads.core.api.model.ILineItem;

/**
 * For local tests: which line items of an ad unit may load.
 */
public interface LineItemFilter {
    boolean accept(ILineItem lineItem);
}
