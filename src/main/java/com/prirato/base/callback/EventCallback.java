package com.prirato.base.callback;

import com.prirato.base.PriraTo;
import com.prirato.base.dataflyer.DataFlyerHelper;

import org.json.JSONObject;

/**
 * Hands each event that the SDK's event uploader takes to the app's event callback.
 */
public class EventCallback implements com.tornerel.ads.dataflyer.sdkapi.EventCallback {

    public final DataFlyerHelper helper;

    public EventCallback(DataFlyerHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onEvent(JSONObject event) {
        com.prirato.base.EventCallback callback = PriraTo.getEventCallback();
        if (callback != null) {
            callback.onEvent(event);
        }
    }
}
