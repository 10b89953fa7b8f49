/*
 * Registers one callback with the ad SDK's default instance and turns each ad event into an embed
 * ad-funnel report. For each event it reads the line item into text fields: ecpm, network id,
 * network unit id, ad type, scene id and ad unit id. It then picks the report by event id, and a
 * shown event produces two reports, show and impression. An event with no line item, or with an id
 * that is not listed, sends nothing.
 */
package we.studio.embed;

import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.InnerTrackItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.custom.EventCallback;

/**
 * Joins the ad SDK's ad events to the embed ad-funnel reports.
 */
enum TorneRelHelper {
    INSTANCE;

    /**
     * The context captured here is used for every later report the callback sends.
     */
    void init(final Context context) {
        TorneRelAds.getDefault().registerEventCallback(new EventCallback() {
            @Override
            public void onAdEvent(int eventId, InnerTrackItem item) {
                ILineItem lineItem = item.getLineItem();
                if (lineItem == null) {
                    return;
                }
                String ecpm = String.valueOf(lineItem.getEcpm());
                // A missing network, ad type or ad unit becomes an empty string rather than null;
                // pid and source are passed on unchecked.
                String sdkName = lineItem.getNetwork() == null ? "" : String.valueOf(lineItem.getNetwork().getNetworkId());
                String pid = lineItem.getNetworkAdUnitId();
                String type = lineItem.getAdType() == null ? "" : String.valueOf(lineItem.getAdType().getType());
                String source = item.getSceneId();
                String itemId = lineItem.getAdUnit() == null ? "" : lineItem.getAdUnit().getId();
                EmbedImpl embed = EmbedImpl.getInstance();
                switch (eventId) {
                    case TorneRelAdsTracker.EVENT_REQUEST:
                        embed.reportADRequest(context, ecpm, sdkName, pid, type, source, itemId);
                        break;
                    case TorneRelAdsTracker.EVENT_LOADED:
                        embed.reportADFill(context, ecpm, sdkName, pid, type, source, itemId);
                        break;
                    case TorneRelAdsTracker.EVENT_SHOWN:
                        embed.reportADShow(context, ecpm, sdkName, pid, type, source, itemId);
                        // The impression report also gets the line item and the secondary line
                        // item themselves, which the text fields do not carry.
                        embed.reportADImp(context, lineItem, item.getSecondaryLineItem(), ecpm, sdkName, pid, type, source, itemId);
                        break;
                    case TorneRelAdsTracker.EVENT_CLICKED:
                        embed.reportADClick(context, ecpm, sdkName, pid, type, source, itemId);
                        break;
                    case TorneRelAdsTracker.EVENT_CLOSED:
                        embed.reportADClose(context, ecpm, sdkName, pid, type, source, itemId);
                        break;
                    case TorneRelAdsTracker.EVENT_REWARD:
                        embed.reportADReward(context, ecpm, sdkName, pid, type, source, itemId);
                        break;
                    // Event ids not listed here are ignored.
                    default:
                        break;
                }
            }
        });
    }
}
