/*
 * Receives ad events as InnerTrackItem or InnerTrackAdUnitItem, turns each into a flat JSONObject
 * keyed by short field names, and passes it to EventReporter.report. Per-ad events go through
 * track, which reports the event and then, unless the result is false, calls every EventCallback
 * on the SdkCore returned by TorneRelAds.getDefault(). Header-bid loads split these two steps:
 * trackAdLoadedOnly reports, and callbackListener notifies later. Ad-unit events are only reported
 * and never reach the callbacks.
 */
package com.tornerel.ads.core.api.tracker;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.IAdUnit;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.tracker.custom.EventCallback;
import com.tornerel.ads.core.internal.adcore.SdkCore;
import com.tornerel.ads.core.internal.report.EventReporter;

import org.json.JSONObject;

/**
 * Turns the ad events into reports (EventReporter, by event id) and hands the per-ad events that
 * happened (not the failures) to the app's registered EventCallbacks.
 */
public class TorneRelAdsTracker {
    /**
     * Event ids are sent as "neid"; a load and a failed load share 3001 and differ only by "res",
     * as do a reward and a failed reward under 3010.
     */
    public static final int EVENT_AD_UNIT_LOADED = 2001;
    public static final int EVENT_REQUEST = 3000;
    public static final int EVENT_LOADED = 3001;
    public static final int EVENT_CLOSED = 3003;
    public static final int EVENT_CALL_SHOW = 3004;
    public static final int EVENT_SHOWN = 3005;
    public static final int EVENT_CLICKED = 3006;
    public static final int EVENT_SKIPPED = 3007;
    public static final int EVENT_VIDEO_STARTED = 3008;
    public static final int EVENT_VIDEO_COMPLETED = 3009;
    public static final int EVENT_REWARD = 3010;
    public static final int EVENT_GROMORE_SHOW_ERROR = 4001;

    /**
     * An eagerly created singleton with no fields, so each call works only from its arguments and
     * SdkCore's callbacks.
     */
    private static final TorneRelAdsTracker INSTANCE = new TorneRelAdsTracker();

    public static TorneRelAdsTracker getInstance() {
        return INSTANCE;
    }

    public void trackAdRequest(InnerTrackItem item) {
        track(EVENT_REQUEST, item, null);
    }

    public void trackAdLoaded(InnerTrackItem item) {
        // true marks success, so the callbacks hear this load; trackAdFailedToLoad passes false
        // for the same event id, and the callbacks do not hear it.
        track(EVENT_LOADED, item, true);
    }

    /** A header bid's ad loaded: reported now, told to the callbacks when the waterfall takes it. */
    public void trackAdLoadedOnly(InnerTrackItem item) {
        report(EVENT_LOADED, item, true);
    }

    /** A header bid's ad that the waterfall took: told to the callbacks only. */
    public void callbackListener(InnerTrackItem item) {
        notifyCallbacks(EVENT_LOADED, item);
    }

    public void trackAdFailedToLoad(InnerTrackItem item) {
        track(EVENT_LOADED, item, false);
    }

    public void trackAdCallShow(InnerTrackItem item) {
        track(EVENT_CALL_SHOW, item, null);
    }

    public void trackAdShown(InnerTrackItem item) {
        track(EVENT_SHOWN, item, null);
    }

    public void trackAdClicked(InnerTrackItem item) {
        track(EVENT_CLICKED, item, null);
    }

    public void trackAdClosed(InnerTrackItem item) {
        track(EVENT_CLOSED, item, null);
    }

    public void trackAdSkipped(InnerTrackItem item) {
        track(EVENT_SKIPPED, item, null);
    }

    public void trackVideoStarted(InnerTrackItem item) {
        track(EVENT_VIDEO_STARTED, item, null);
    }

    public void trackVideoCompleted(InnerTrackItem item) {
        track(EVENT_VIDEO_COMPLETED, item, null);
    }

    public void trackRewarded(InnerTrackItem item) {
        track(EVENT_REWARD, item, true);
    }

    public void trackRewardFailed(InnerTrackItem item) {
        track(EVENT_REWARD, item, false);
    }

    public void trackGroMoreAdShownError(InnerTrackItem item, Feed feed) {
        // Reports only, so the callbacks never hear event 4001.
        report(EVENT_GROMORE_SHOW_ERROR, item, null);
    }

    public void trackAdUnitLoaded(InnerTrackAdUnitItem item) {
        // Ad-unit reports use "neid" 2001 with "res" 1 for loaded; the failure method below uses
        // the same id with "res" 0.
        JSONObject json = adUnitJson(item.adUnit, true);
        put(json, "dur", item.loadSpentTime);
        putLineItem(json, item.lineItem, item.secondaryLineItem);
        EventReporter.report(json);
    }

    public void trackAdUnitFailedToLoad(IAdUnit adUnit, AdError error) {
        JSONObject json = adUnitJson(adUnit, false);
        // String.valueOf writes "null" for a missing error instead of throwing; otherwise
        // AdError.toString supplies the text, nested line-item errors included.
        put(json, "msg", String.valueOf(error));
        EventReporter.report(json);
    }

    /** Reports the event; the callbacks hear it unless it is a failure. */
    private void track(int eventId, InnerTrackItem item, Boolean result) {
        report(eventId, item, result);
        // A null result (events with no outcome) and true both notify; only false, a failed load
        // or reward, is reported without telling the callbacks.
        if (result == null || result) {
            notifyCallbacks(eventId, item);
        }
    }

    private void notifyCallbacks(int eventId, InnerTrackItem item) {
        for (EventCallback callback : ((SdkCore) TorneRelAds.getDefault()).getEventCallbacks()) {
            // Each callback runs on its own: anything it throws, even an Error, is printed and the
            // loop moves on, so a throwing app callback cannot stop the others.
            try {
                callback.onAdEvent(eventId, item);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    private void report(int eventId, InnerTrackItem item, Boolean result) {
        // A LineItemConfig with event tracking off produces no report at all; events without a
        // line item, or with another ILineItem type, are always reported.
        if (item.getLineItem() != null && !isEventTrackEnabled(item.getLineItem())) {
            return;
        }
        JSONObject json = new JSONObject();
        put(json, "neid", eventId);
        // "res" is written as 1 or 0 only when the event has an outcome, so request, show and
        // click reports carry no "res".
        if (result != null) {
            put(json, "res", result ? 1 : 0);
        }
        if (item.getLineItem() != null && item.getLineItem().getAdUnit() != null) {
            put(json, "ad", item.getLineItem().getAdUnit().getId());
        }
        putLineItem(json, item.getLineItem(), item.getSecondaryLineItem());
        put(json, "req", item.getLineItemRequestId());
        put(json, "adreq", item.getAdUnitRequestId());
        put(json, "sc", item.getSceneId());
        put(json, "dur", item.getDuration());
        if (item.getFeedIndex() >= 0) {
            put(json, "fi", item.getFeedIndex());
        }
        if (item.getAdContentInfo() != null) {
            // Only the id of the interaction type is sent from the content info.
            put(json, "it", item.getAdContentInfo().getInteractionType().getId());
        }
        if (item.getAdError() != null) {
            put(json, "msg", item.getAdError().toString());
        }
        EventReporter.report(json);
    }

    private static boolean isEventTrackEnabled(ILineItem lineItem) {
        // Any ILineItem that is not a LineItemConfig counts as enabled.
        return !(lineItem instanceof com.tornerel.ads.core.internal.adconfig.model.LineItemConfig)
                || ((com.tornerel.ads.core.internal.adconfig.model.LineItemConfig) lineItem).isEventTrackEnabled();
    }

    private static JSONObject adUnitJson(IAdUnit adUnit, boolean loaded) {
        JSONObject json = new JSONObject();
        put(json, "neid", EVENT_AD_UNIT_LOADED);
        put(json, "res", loaded ? 1 : 0);
        put(json, "ad", adUnit == null ? null : adUnit.getId());
        return json;
    }

    private static void putLineItem(JSONObject json, ILineItem lineItem, SecondaryLineItem secondary) {
        if (lineItem != null) {
            put(json, "li", lineItem.getId());
            // Network ids are sent, not names; a null network leaves the key out because putOpt
            // skips null values.
            put(json, "nw", lineItem.getNetwork() == null ? null : lineItem.getNetwork().getNetworkId());
            put(json, "nwad", lineItem.getNetworkAdUnitId());
            put(json, "ecpm", lineItem.getEcpm());
        }
        if (secondary != null) {
            put(json, "snw", secondary.getNetwork() == null ? null : secondary.getNetwork().getNetworkId());
            put(json, "snwad", secondary.getAdUnitId());
            put(json, "secpm", secondary.geteCPM());
        }
    }

    /**
     * putOpt skips a null key or value, so absent fields simply drop out of the report; a
     * JSONException, e.g. for a NaN eCPM, is printed and only that one field is lost.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
