package com.prirato.sdk.core.common;

import android.content.Context;

import com.prirato.base.EventCallback;
import com.prirato.base.PriraTo;
import com.prirato.sdk.core.manager.SdkManager;

import org.json.JSONObject;

/** Hands a scene event (its name and two values) to the app's event callback, while reports are on. */
public class EventReporter {

    public static void reportEvent(Context context, String eventName, String first, String second) {
        EventCallback callback = PriraTo.getEventCallback();
        if (callback == null || !SdkManager.getInstance().reportEnabled) {
            return;
        }
        try {
            callback.onEvent(new JSONObject().put("event", eventName).put("value", first).put("extra", second));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
