package com.tornerel.ads.core.internal.report;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.internal.utils.NetworkUtil;

import org.json.JSONObject;

/**
 * What the SDK does every five minutes: reports that the app is still running (with its
 * connection type), so the event uploader's queue moves on.
 */
public class PeriodicTaskRunner {
    private static final PeriodicTaskRunner INSTANCE = new PeriodicTaskRunner();

    public static PeriodicTaskRunner getInstance() {
        return INSTANCE;
    }

    public void run() {
        try {
            JSONObject event = new JSONObject();
            event.put("neid", 1003);
            event.put("contype", NetworkUtil.getConnectionType(TorneRelAds.getDefault().getContext()));
            EventReporter.report(event);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
