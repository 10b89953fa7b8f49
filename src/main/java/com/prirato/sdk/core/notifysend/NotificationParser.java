/*
 * Parses the stored notification config into its date and a list of NotificationData, and toJson
 * rebuilds the same shape so each slot's shown state can be saved back.
 */
package com.prirato.sdk.core.notifysend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The stored notification config: its date and its notifications; toJson saves it back. */
public class NotificationParser {
    public String date;
    public List<NotificationData> notificationList = new ArrayList<>();

    public static NotificationParser parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        NotificationParser parser = new NotificationParser();
        parser.date = root.optString("date");
        JSONArray list = root.optJSONArray("notification_list");
        // A missing notification_list leaves the list empty; an element that is not an object
        // makes getJSONObject throw JSONException out of parse.
        for (int i = 0; list != null && i < list.length(); i++) {
            parser.notificationList.add(NotificationData.fromJson(list.getJSONObject(i)));
        }
        return parser;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray list = new JSONArray();
        for (NotificationData data : notificationList) {
            list.put(data.toJson());
        }
        // The date is written back exactly as it was read, which may be an empty string.
        return new JSONObject().put("date", date).put("notification_list", list);
    }
}
