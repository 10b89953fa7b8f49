package com.tornerel.ads.core.api.ad.feedlist;

import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;

/** What a feed ad shows, as far as its network tells it. */
public class FeedData extends AdContentInfo {
}
