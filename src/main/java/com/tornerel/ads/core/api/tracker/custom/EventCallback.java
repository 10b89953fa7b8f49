package com.tornerel.ads.core.api.tracker.custom;

import com.tornerel.ads.core.api.tracker.InnerTrackItem;

/**
 * The app's sink for the SDK's ad events (TorneRelAds.getDefault().registerEventCallback): each
 * ad event that happened, with its id (TorneRelAdsTracker's EVENT_* ids) and what it is about.
 */
public interface EventCallback {
    void onAdEvent(int eventId, InnerTrackItem trackItem);
}
