package com.tornerel.ads.core.internal.report;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.internal.adcore.SdkCore;
import com.tornerel.ads.dataflyer.sdkapi.DataFlyer;

import org.json.JSONObject;

/**
 * Sends an SDK event (a JSON object with its "neid") to the SDK's event uploader and to the
 * event-io tracker.
 */
public class EventReporter {

    public static void report(JSONObject event) {
        DataFlyer dataFlyer = ((SdkCore) TorneRelAds.getDefault()).getDataFlyer();
        if (dataFlyer != null) {
            dataFlyer.sendEvent(event.toString());
        }
        ReportInitializer.trackEvent(event.optInt("neid"), event);
    }
}
