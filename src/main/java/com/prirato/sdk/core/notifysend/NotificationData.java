package com.prirato.sdk.core.notifysend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A local notification of an activity: its texts, icons and style (2 big text, 3 big picture,
 * 4 custom view), the entries it opens, and its time slots. The slots still to show are in
 * timeDurations; those already shown are kept to be saved back.
 */
public class NotificationData {

    /** A slot of time (ms) in which the notification is posted once. */
    public static class NotificationTime {
        public int id;
        public long startTime;
        public long endTime;
        public boolean shown;

        static NotificationTime fromJson(JSONObject json) {
            NotificationTime time = new NotificationTime();
            time.id = json.optInt("id");
            time.startTime = Long.parseLong(json.optString("start_time", "0"));
            time.endTime = Long.parseLong(json.optString("end_time", "0"));
            time.shown = json.optBoolean("shown");
            return time;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("start_time", String.valueOf(startTime))
                    .put("end_time", String.valueOf(endTime)).put("shown", shown);
        }
    }

    public String activityId;
    public String title;
    public String body;
    public String smallIcon;
    public String largeIcon;
    public String bigText;
    public String bigPicture;
    public int style;
    public int priority;
    public List<String> entryIds = new ArrayList<>();
    public List<NotificationTime> timeDurations = new ArrayList<>();
    private final List<NotificationTime> shownDurations = new ArrayList<>();
    private JSONObject json;

    static NotificationData fromJson(JSONObject json) {
        NotificationData data = new NotificationData();
        data.json = json;
        data.activityId = json.optString("activity_id");
        data.title = json.optString("title");
        data.body = json.optString("body");
        data.smallIcon = json.optString("small_icon");
        data.largeIcon = json.optString("large_icon");
        data.bigText = json.optString("big_text");
        data.bigPicture = json.optString("big_picture");
        data.style = json.optInt("style");
        data.priority = json.optInt("priority");
        JSONArray entries = json.optJSONArray("entry_id");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            data.entryIds.add(entries.optString(i));
        }
        JSONArray times = json.optJSONArray("time_duration");
        for (int i = 0; times != null && i < times.length(); i++) {
            NotificationTime time = NotificationTime.fromJson(times.optJSONObject(i));
            (time.shown ? data.shownDurations : data.timeDurations).add(time);
        }
        return data;
    }

    /** The notification as it was given, with every slot's shown state. */
    JSONObject toJson() throws JSONException {
        JSONArray times = new JSONArray();
        for (NotificationTime time : shownDurations) {
            times.put(time.toJson());
        }
        for (NotificationTime time : timeDurations) {
            times.put(time.toJson());
        }
        return new JSONObject(json.toString()).put("time_duration", times);
    }
}
