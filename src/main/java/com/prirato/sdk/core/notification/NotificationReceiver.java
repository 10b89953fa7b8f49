/*
 * Posts the notification named by a broadcast that carries an activity id and a start and end
 * time. It reads the stored notification JSON from PreferenceStore, or uses a built-in config when
 * nothing is stored, and parses it with NotificationParser. It then looks for an entry with that
 * activity id that has a time window matching both times exactly. A match is flagged shown and
 * handed to a NotificationSender thread. The whole parsed config, flag included, is then written
 * back under the same preference key.
 */
package com.prirato.sdk.core.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prirato.sdk.core.common.Logger;
import com.prirato.base.util.PreferenceStore;
import com.prirato.sdk.core.notifysend.NotificationData;
import com.prirato.sdk.core.notifysend.NotificationParser;
import com.prirato.sdk.core.notifysend.NotificationSender;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.logDebug("Notification", "onReceive");

        try {
            String id = intent.getStringExtra("nf_activity_id");

            // Without an activity id nothing can match, so the stored config is neither read nor
            // rewritten.
            if(TextUtils.isEmpty(id)) return;

            // Each time defaults to -1 when its extra is absent; a window matches only if its
            // stored times equal these values exactly.
            long startTime = intent.getLongExtra("nf_time_start", -1);
            long endTime = intent.getLongExtra("nf_time_end", -1);

            Logger.logDebug("Notification", "start time 1: " + startTime);
            Logger.logDebug("Notification", "end time 1: " + endTime);

            String config = PreferenceStore.getInstance().getString(context, "rich_ox_notification_path", "rich_ox_notification_value");
            // When nothing is stored, a built-in JSON config with one notification entry and three
            // time windows is parsed instead and then persisted below.
            if(TextUtils.isEmpty(config)) {
                config = "{\n" +
                        "\t\"date\": \"2020_12_3\",\n" +
                        "\t\"notification_list\": [{\n" +
                        "\t\t\"activity_id\": \"60248\",\n" +
                        "\t\t\"activity_start_time\": \"\",\n" +
                        "\t\t\"activity_end_time\": \"\",\n" +
                        "\t\t\"title\": \"Test\",\n" +
                        "\t\t\"small_icon\": \"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1606747633812&di=373844354f2a0728d983b3b28519bd57&imgtype=0&src=http%3A%2F%2Fa.hiphotos.baidu.com%2Fzhidao%2Fpic%2Fitem%2F42166d224f4a20a4f65a802391529822730ed08a.jpg\",\n" +
                        "\t\t\"large_icon\": \"https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=3416155385,4203635843&fm=26&gp=0.jpg\",\n" +
                        "\t\t\"body\": \"entry_id\",\n" +
                        "\t\t\"style\": 3,\n" +
                        "\t\t\"big_text\": \"aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaabbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb\",\n" +
                        "\t\t\"big_picture\": \"https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=3416155385,4203635843&fm=26&gp=0.jpg\",\n" +
                        "\t\t\"time_duration\": [{\n" +
                        "\t\t\t\t\"id\": 1,\n" +
                        "\t\t\t\t\"start_time\": \"1606986000000\",\n" +
                        "\t\t\t\t\"end_time\": \"1607000400000\"\n" +
                        "\t\t\t},\n" +
                        "\t\t\t{\n" +
                        "\t\t\t\t\"id\": 2,\n" +
                        "\t\t\t\t\"start_time\": \"1606801200000\",\n" +
                        "\t\t\t\t\"end_time\": \"1606812000000\"\n" +
                        "\t\t\t},\n" +
                        "\t\t\t{\n" +
                        "\t\t\t\t\"id\": 3,\n" +
                        "\t\t\t\t\"start_time\": \"1606801200000\",\n" +
                        "\t\t\t\t\"end_time\": \"1606812000000\"\n" +
                        "\t\t\t}\n" +
                        "\t\t],\n" +
                        "\t\t\"entry_id\": [\"50091\"]\n" +
                        "\t}]\n" +
                        "}";
            }
            if(!TextUtils.isEmpty(config)) {
                NotificationParser parser = NotificationParser.parse(config);

                for(NotificationData data : parser.notificationList) {
                    // Entries with other activity ids are skipped, but they are still written back
                    // unchanged.
                    if(!data.activityId.equals(id)) continue;
                    for(NotificationData.NotificationTime t : data.timeDurations) {
                        Logger.logDebug("Notification", "start time 2: " + t.startTime);
                        Logger.logDebug("Notification", "end time 1: " + t.endTime);
                        // The comparison is exact to the millisecond. For example, a broadcast
                        // with start 1000 and end 2000 matches only a window stored with exactly
                        // those two values.
                        boolean startMatches = t.startTime == startTime;
                        boolean endMatches = t.endTime == endTime;

                        //是否可以展示这条Notification？
                        if(startMatches && endMatches) {
                            //标记展示过
                            t.shown = true;
                            //send notification-----------------------------
                            Logger.logDebug("Notification", "send notification");
                            // The sender runs on its own thread, so the receiver carries on
                            // without waiting for the notification to be built.
                            new NotificationSender(context, data).start();
                            // Stops at this entry's first matching window; the outer loop still
                            // checks any later entries with the same id.
                            break;
                        }
                    }
                }

                // The config is saved even when nothing matched, so the stored value is always
                // replaced by the re-serialised parser state, including any shown flag set above.
                String json = parser.toJson().toString();
                Logger.logDebug("Notification", json);
                PreferenceStore.getInstance().putString(context, "rich_ox_notification_path", "rich_ox_notification_value", json);

            }

        }catch (Exception e) {
            // Any failure, such as malformed JSON, is only printed; a failure before the write
            // leaves the stored config as it was.
            e.printStackTrace();
        }

    }
}
