/*
 * Reads the system setting that lists the enabled accessibility services and sends it as an event.
 * Any failure, Errors included, is printed and swallowed, so the caller never sees it.
 */
package com.tornerel.ads.core.internal.report;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

/** Reports the accessibility services that are on (neid 4002). */
public class AccessibilityReporter {

    public static void report(Context context) {
        try {
            String services = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            JSONObject event = new JSONObject();
            event.put("neid", 4002);
            // A null setting is sent as an empty string, because JSONObject.put with null would
            // remove the key instead.
            event.put("services", TextUtils.isEmpty(services) ? "" : services);
            EventReporter.report(event);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
