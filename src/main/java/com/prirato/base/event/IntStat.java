/*
 * The constants pair each event code with its name, for reportEvent's code and name arguments.
 */
package com.prirato.base.event;

import com.prirato.base.dataflyer.DataFlyerHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's internal telemetry: each event (its code, name, value and params) goes to the event
 * uploader as one JSON event.
 */
public class IntStat {
    public static final int EVENT_CODE_SCENE_ENTRANCE_LOADED = 1002;
    public static final String EVENT_SCENE_ENTRANCE_LOADED = "ox_sdk_scene_entrance_loaded";
    public static final int EVENT_CODE_SCENE_RENDER_START = 1010;
    public static final String EVENT_SCENE_RENDER_START = "ox_sdk_scene_render_start";
    public static final int EVENT_CODE_SCENE_REQUEST_COMPLETE = 1011;
    public static final String EVENT_SCENE_REQUEST_COMPLETE = "ox_sdk_scene_request_complete";

    public static void reportEvent(int code, String name, String value, Map<String, Object> params) {
        try {
            JSONObject event = new JSONObject();
            // For example, reportEvent(1010, EVENT_SCENE_RENDER_START, "a", null) sends
            // {"code":1010,"name":"ox_sdk_scene_render_start","value":"a"}; a null name or value
            // drops that key, since JSONObject.put removes a key on null.
            event.put("code", code);
            event.put("name", name);
            event.put("value", value);
            // The params key appears only when a map is given.
            if (params != null) {
                event.put("params", new JSONObject(params));
            }
            DataFlyerHelper.getInstance().sendEvent(event.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
