package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.ad.feedlist.Feed;

/** An ad unit's events, with the feed of a feed list. */
public interface AdEventListener extends AdUnitListener {
    void onFeedAdShown(String configId, Feed feed);

    void onFeedAdClicked(String configId, Feed feed);

    void onFeedAdClosed(String configId, Feed feed);
}
