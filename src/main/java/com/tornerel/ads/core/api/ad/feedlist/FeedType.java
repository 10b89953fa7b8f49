package com.tornerel.ads.core.api.ad.feedlist;

/** The look of a feed ad: a large image, a small image or a video. */
public enum FeedType {
    LARGE_IMAGE, SMALL_IMAGE, VIDEO
}
