/*
 * Carries the context of one ad event, built with create() and chained setters, then read by
 * TorneRelAdsTracker.report to fill the report's fields. Every field is optional: report omits
 * null values and leaves out the feed index while it is negative.
 */
package com.tornerel.ads.core.api.tracker;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;

/** What an ad event is about: the line item, its request, the scene and the ad's content. */
public class InnerTrackItem {
    private ILineItem lineItem;
    /**
     * Reported under "snw", "snwad" and "secpm", beside the primary line item's own fields.
     */
    private SecondaryLineItem secondaryLineItem;
    private String lineItemRequestId;
    private String adUnitRequestId;
    /**
     * Reported as "dur" even when unset, so an item without a duration reports 0.
     */
    private long duration;
    private AdContentInfo adContentInfo;
    private String sceneId;
    /**
     * -1 means the event is not for a feed; report writes "fi" only for values of 0 or above, so a
     * feed's first ad, at index 0, is still reported.
     */
    private int feedIndex = -1;
    /**
     * Set for failures; report writes its toString() under "msg", which for an ad-unit error
     * includes every nested line-item error.
     */
    private AdError adError;

    public static InnerTrackItem create() {
        return new InnerTrackItem();
    }

    public InnerTrackItem setLineItem(ILineItem lineItem) {
        this.lineItem = lineItem;
        return this;
    }

    public InnerTrackItem setSecondaryLineItem(SecondaryLineItem secondaryLineItem) {
        this.secondaryLineItem = secondaryLineItem;
        return this;
    }

    public InnerTrackItem setLineItemRequestId(String lineItemRequestId) {
        this.lineItemRequestId = lineItemRequestId;
        return this;
    }

    public InnerTrackItem setAdUnitRequestId(String adUnitRequestId) {
        this.adUnitRequestId = adUnitRequestId;
        return this;
    }

    public InnerTrackItem setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public InnerTrackItem setAdContentInfo(AdContentInfo adContentInfo) {
        this.adContentInfo = adContentInfo;
        return this;
    }

    public InnerTrackItem setSceneId(String sceneId) {
        this.sceneId = sceneId;
        return this;
    }

    public InnerTrackItem setFeedIndex(int feedIndex) {
        this.feedIndex = feedIndex;
        return this;
    }

    public InnerTrackItem setAdError(AdError adError) {
        this.adError = adError;
        return this;
    }

    public ILineItem getLineItem() {
        return lineItem;
    }

    public SecondaryLineItem getSecondaryLineItem() {
        return secondaryLineItem;
    }

    public String getLineItemRequestId() {
        return lineItemRequestId;
    }

    public String getAdUnitRequestId() {
        return adUnitRequestId;
    }

    public long getDuration() {
        return duration;
    }

    public AdContentInfo getAdContentInfo() {
        return adContentInfo;
    }

    public String getSceneId() {
        return sceneId;
    }

    public int getFeedIndex() {
        return feedIndex;
    }

    public AdError getAdError() {
        return adError;
    }
}
