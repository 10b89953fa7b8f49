/*
 * Sends SDK lifecycle and ad events to the EventIo tracker. init builds the shared holder from the
 * application context and starts it. trackEvent then maps a numeric event id to an event name and
 * flattens the JSON payload into a map. It adds the app id, a fixed sdk_ver and the segment
 * channel, and passes the map to that holder. Call init before trackEvent; both methods catch any
 * failure and only print its stack trace.
 */
package com.tornerel.ads.core.internal.report;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.satori.sdk.io.event.core.openapi.EventIoConfigFactory;
import com.satori.sdk.io.event.core.openapi.EventIoHolder;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.segment.Segment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ReportInitializer {
  /**
   * Application context stored by init and cast to Application when the tracker config is built.
   */
  private static Context appContext;

  public static void init(Context context) {
    if (!isEnabled()) return;
    try {
      appContext = context.getApplicationContext();
      // Anything thrown while building or starting the holder, including the cast, is caught
      // below, so init never propagates an error to its caller.
      EventIoHolder.createHolder(EventIoConfigFactory
          .toBuilder((Application) appContext).build()).fire();
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }

  public static void trackEvent(int eventId, JSONObject data) {
    if (!isEnabled()) return;
    if (data == null) return;
    try {
      // An unknown id maps to "", and the event is then dropped before the tracker is called.
      String eventName = getEventName(eventId);
      if (TextUtils.isEmpty(eventName)) return;
      // Nested JSON objects are flattened into the top-level map.
      final Map<String, Object> map = new HashMap<>();
      // Only one level is flattened: {"a":1,"b":{"c":2}} becomes a=1 and c=2, and the key b itself
      // is lost. A nested key equal to another key overwrites whichever was put first, and objects
      // nested deeper inside b stay as JSONObject values.
      for (Iterator<String> it = data.keys(); it.hasNext(); ) {
        String key = it.next();
        Object value = data.opt(key);
        if (value instanceof JSONObject) {
          final JSONObject jsonObject = (JSONObject) value;
          for (Iterator<String> itObj = jsonObject.keys(); itObj
              .hasNext(); ) {
            String keyObj = itObj.next();
            map.put(keyObj, jsonObject.opt(keyObj));
          }
        } else {
          map.put(key, value);
        }
      }

      // These fields are put after the payload, so they overwrite any payload key named appid,
      // sdk_ver or ch.
      map.put("appid", TorneRelAds.getDefault().getAppId());
      map.put("sdk_ver", 275);
      Segment segment = TorneRelAds.getDefault().getSegment();
      if (segment != null) {
        String ch = segment.getChannel();
        if (!TextUtils.isEmpty(ch)) {
          map.put("ch", ch);
        }
      }
      // Uses the holder created by init; an Exception or Error thrown here is caught and printed,
      // not rethrown.
      EventIoHolder.getHolder().trackEvent(eventName, map);
    } catch (Exception | Error th) {
      th.printStackTrace();
    }
  }

  /**
   * Ids are grouped by thousand: 1xxx for startup, 2xxx for ad unit and config requests, 3xxx for
   * per-ad events and 4xxx for the last two. Any other id, such as 3003, yields "".
   */
  private static String getEventName(int eventId) {
    String eventName;
    switch (eventId) {
      case 1000:
        eventName = "med_app_start";
        break;
      case 1001:
        eventName = "med_sdk_init_start";
        break;
      case 1002:
        eventName = "med_sdk_init_end";
        break;
      case 2000:
        eventName = "med_req_adunit_start";
        break;
      case 2001:
        eventName = "med_req_adunit_end";
        break;
      case 2002:
        eventName = "med_req_adconfig_start";
        break;
      case 2003:
        eventName = "med_req_adconfig_end";
        break;
      case 3000:
        eventName = "med_req_lineitem_start";
        break;
      case 3001:
        eventName = "med_req_lineitem_end";
        break;
      case 3002:
        eventName = "med_ad_is_ready";
        break;
      case 3004:
        eventName = "med_ad_call_show";
        break;
      case 3005:
        eventName = "med_ad_imp";
        break;
      case 3006:
        eventName = "med_ad_click";
        break;
      case 3007:
        eventName = "med_ad_skip";
        break;
      case 3008:
        eventName = "med_video_play_start";
        break;
      case 3009:
        eventName = "med_video_play_end";
        break;
      case 3010:
        eventName = "med_reward_result";
        break;
      case 4001:
        eventName = "med_gm_show_error";
        break;
      case 4002:
        eventName = "med_accessbility_service";
        break;
      default:
        return "";
    }
    return eventName;
  }

  /**
   * Always returns true, so the guards in init and trackEvent never return early.
   */
  private static boolean isEnabled() {
    return true;
  }

}
