/*
 * Keeps one NativeAdLayout per FeedType in an EnumMap; setLayout replaces the entry for a type,
 * and getLayout looks it up.
 */
package com.tornerel.ads.core.api.ad.nativead.layout;

import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.model.ILineItem;

import java.util.EnumMap;
import java.util.Map;

/** One layout for each look of feed ad. */
public class MultiStyleNativeAdLayout {
    private final Map<FeedType, NativeAdLayout> layouts = new EnumMap<>(FeedType.class);

    public MultiStyleNativeAdLayout setLayout(FeedType feedType, NativeAdLayout layout) {
        layouts.put(feedType, layout);
        return this;
    }

    /**
     * The line item is not consulted; a type that never had a layout set gives null.
     */
    public NativeAdLayout getLayout(FeedType feedType, ILineItem lineItem) {
        return layouts.get(feedType);
    }
}
