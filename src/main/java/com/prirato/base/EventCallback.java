package com.prirato.base;

import org.json.JSONObject;

/**
 * The app's sink for the SDK's tracked events: it sees each event before it is queued for upload.
 */
public interface EventCallback {
    void onEvent(JSONObject event);
}
