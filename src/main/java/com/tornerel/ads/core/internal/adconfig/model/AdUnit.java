/*
 * Builds an ad unit from its server JSON. Settings that apply to the whole unit (request timeout,
 * header-bidding timeout, banner refresh and expiry) are copied into each line item as it is
 * parsed. Later, the unit hands out the line items that a filter and the frequency caps allow.
 * Each instance draws its own random request id when it is constructed, so re-parsing a config
 * gives a new id.
 */
package com.tornerel.ads.core.internal.adconfig.model;

import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.api.model.IAdUnit;
import com.tornerel.ads.core.api.model.LoadMode;
import com.tornerel.ads.core.api.requestfilter.LineItemFilter;
import com.tornerel.ads.core.api.segment.Segment;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.record.AdShowRecorder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An ad unit's config from the config server: how it loads, its line items, and what it skips.
 * Each config read is one load of the unit, with its own request id.
 */
public class AdUnit implements IAdUnit {
    private String id;
    private String name = "";
    private AdType adType = AdType.Unknown;
    private Segment segment = new Segment("", "");
    /**
     * Starts with whatever LoadMode builds for absent JSON, so a unit parsed from a null object
     * still has a load mode.
     */
    private LoadMode loadMode = LoadMode.fromJson(null);
    private int headerBiddingRequestTimeOut;
    private boolean loadDisabled;
    private String skipAdFrom = "";
    private String skipAdTo = "";
    private String skipInteractionTypes = "";
    private String abt = "";
    private String abTestId = "";
    private AnimationConfig animationConfig;
    private TipsConfig tipsConfig;
    /**
     * A lower-cased random UUID, fixed for the life of this object.
     */
    private final String requestId = UUID.randomUUID().toString().toLowerCase();
    private final List<LineItemConfig> lineItems = new ArrayList<>();

    /**
     * From {"name", "ad_type", "segment": {"id"}, "load_mode": {...}, "hb_timeout" (ms),
     * "request_timeout" (s, 30 by default), "expire_time" (s), "banner_refresh" (s), "load_disabled",
     * "skip_ad": {"from", "to", "interaction_types"}, "abt", "abtest_id", "animation": {"url"},
     * "tips": {...}, "line_items": [...]}; an empty unit for a null object.
     */
    public static AdUnit fromJson(String tag, String adUnitId, JSONObject json) {
        AdUnit adUnit = new AdUnit();
        adUnit.id = adUnitId;
        // A null object gives a unit with only its id set, the field defaults above and no line
        // items.
        if (json == null) {
            return adUnit;
        }
        adUnit.name = json.optString("name");
        // A missing ad_type reads as 0 and goes through AdType.from like any other id.
        adUnit.adType = AdType.from(json.optInt("ad_type"));
        JSONObject segment = json.optJSONObject("segment");
        if (segment != null) {
            adUnit.segment = new Segment(segment.optString("id"), segment.optString("channel"));
        }
        adUnit.loadMode = LoadMode.fromJson(json.optJSONObject("load_mode"));
        // Defaults to 3000 ms when hb_timeout is absent or not a number. Each line item then takes
        // this value as its header-bidding timeout.
        adUnit.headerBiddingRequestTimeOut = json.optInt("hb_timeout", 3000);
        adUnit.loadDisabled = json.optBoolean("load_disabled");
        JSONObject skipAd = json.optJSONObject("skip_ad");
        if (skipAd != null) {
            adUnit.skipAdFrom = skipAd.optString("from");
            adUnit.skipAdTo = skipAd.optString("to");
            adUnit.skipInteractionTypes = skipAd.optString("interaction_types");
        }
        adUnit.abt = json.optString("abt");
        adUnit.abTestId = json.optString("abtest_id");
        adUnit.animationConfig = AnimationConfig.fromJson(json.optJSONObject("animation"));
        adUnit.tipsConfig = TipsConfig.fromJson(json.optJSONObject("tips"));
        JSONArray items = json.optJSONArray("line_items");
        // The null check in the loop condition skips the loop when line_items is absent.
        for (int i = 0; items != null && i < items.length(); i++) {
            try {
                LineItemConfig lineItem = LineItemConfig.fromJson(items.optJSONObject(i));
                lineItem.adUnit = adUnit;
                // Read again for each item but the same for all of them, then converted to ms: 30
                // gives 30000.
                lineItem.requestTimeOut = json.optInt("request_timeout", 30) * 1000;
                lineItem.headerBiddingTimeOut = adUnit.headerBiddingRequestTimeOut;
                // Stays in seconds, unlike the two timeouts around it, and is 0 when absent.
                lineItem.bannerRefreshInterval = json.optInt("banner_refresh");
                // Converted to ms; an absent expire_time gives 0.
                lineItem.sdkTimeOut = json.optInt("expire_time") * 1000;
                // The sequence is the item's index in the JSON array, so a dropped item leaves a
                // gap. If item 1 fails, the next kept item still has sequence 2.
                lineItem.setSequence(i);
                adUnit.lineItems.add(lineItem);
            } catch (Exception e) {
                // Only this item is skipped; the loop goes on to the next one.
                LogUtil.e(tag, "LineItem " + i + " of " + adUnitId + " can't be read: " + e);
            }
        }
        return adUnit;
    }

    /** The line items that the filter lets through and that their frequency caps still allow. */
    public List<LineItemConfig> filterLineItems(LineItemFilter filter) {
        // Builds a new list on each call, in config order, so callers never hold the unit's own
        // list.
        List<LineItemConfig> kept = new ArrayList<>();
        for (LineItemConfig lineItem : lineItems) {
            // A null filter accepts every item. The cap check runs on every call, so two calls can
            // return different lists.
            if ((filter == null || filter.accept(lineItem)) && !AdShowRecorder.getInstance().isCapped(lineItem)) {
                kept.add(lineItem);
            }
        }
        return kept;
    }

    public LineItemConfig getLineItem(String configId) {
        for (LineItemConfig lineItem : lineItems) {
            // The first match wins, and null is returned when none matches. Each item's config id
            // must be non-null for equals to be called on it.
            if (lineItem.getConfigId().equals(configId)) {
                return lineItem;
            }
        }
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public AdType getAdType() {
        return adType;
    }

    @Override
    public Segment getSegment() {
        return segment;
    }

    public LoadMode getLoadMode() {
        return loadMode;
    }

    public int getHeaderBiddingRequestTimeOut() {
        return headerBiddingRequestTimeOut;
    }

    public boolean isLoadDisabled() {
        return loadDisabled;
    }

    public String getSkipAdFrom() {
        return skipAdFrom;
    }

    public String getSkipAdTo() {
        return skipAdTo;
    }

    public String getSkipInteractionTypes() {
        return skipInteractionTypes;
    }

    /** The log tag of the unit's ads: its name and its format. */
    public String getTagPrefix() {
        // The prefix is the unit's name, which is empty when the config gave none.
        return name;
    }

    public String getTagSuffix() {
        return adType.getName();
    }

    public String getRequestId() {
        return requestId;
    }

    public String getAbt() {
        return abt;
    }

    public String getAbTestId() {
        return abTestId;
    }

    public AnimationConfig getAnimationConfig() {
        return animationConfig;
    }

    public TipsConfig getTipsConfig() {
        return tipsConfig;
    }
}
