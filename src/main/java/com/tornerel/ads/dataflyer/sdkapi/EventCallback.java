package com.tornerel.ads.dataflyer.sdkapi;

import org.json.JSONObject;

/**
 * Sees each event before it is queued, and may add fields to it.
 */
public interface EventCallback {
    void onEvent(JSONObject eventJson);
}
