/*
 * Builds and posts one system notification from a NotificationData on a background thread. run()
 * sets up the channel on Android O and later and picks the small icon. It then sets the title,
 * body, large icon and priority, and chooses an expanded style from info.style. Last, it attaches
 * a tap intent that opens NotificationActivity with the first entry id. Image URLs are turned into
 * bitmaps through SceneUtils.loadBitmap inside run(), so that loading happens off the caller's
 * thread once start() is called.
 */
package com.prirato.sdk.core.notifysend;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.prirato.sdk.R;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.util.SceneUtils;
import com.prirato.sdk.core.notification.NotificationActivity;
import com.prirato.sdk.core.util.StringUtils;

public final class NotificationSender extends Thread {

    public final Context context;
    public final NotificationData info;

    /**
     * context and info are only read in run(); nothing is built until start() is called.
     */
    public NotificationSender(Context context, NotificationData info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only logged; disabled notifications do not stop the build or the notify call.
            Logger.logDebug("Notification", "notification enable: " + notificationManager.areNotificationsEnabled());
        }

        Notification.Builder builder = new Notification.Builder(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = StringUtils.newBuilder("rox_notification").append(context.getPackageName()).toString();

            String channelId = "rox_channel";
            // The channel is created on every send with the same fixed id, so repeat sends reuse
            // it. Low importance means it makes no sound by default.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
            if(!TextUtils.isEmpty(info.smallIcon)) {
                builder.setSmallIcon(Icon.createWithBitmap(SceneUtils.loadBitmap(info.smallIcon)));
            }
        }
        // Falls back to the app's icon, or to the platform default when the app declares none
        // (icon 0). This happens before O, or whenever no small icon URL is given.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || TextUtils.isEmpty(info.smallIcon)) {
            int appIcon = context.getApplicationInfo().icon;
            builder.setSmallIcon(appIcon != 0 ? appIcon : android.R.drawable.sym_def_app_icon);
        }

        // Asks for default sound, vibration and lights; on O and later the channel's settings
        // govern these instead.
        builder.setDefaults(Notification.DEFAULT_ALL);

        //设置标题
        if (!TextUtils.isEmpty(info.title)) {
            builder.setContentTitle(info.title);
        }

        //设置文本
        if (!TextUtils.isEmpty(info.body)) {
            builder.setContentText(info.body);
        }

        //设置大图标
        if (!TextUtils.isEmpty(info.largeIcon)) {
            builder.setLargeIcon(SceneUtils.loadBitmap(info.largeIcon));
        }

        //设置自动取消
        builder.setAutoCancel(true);

        //Set the display attribute of notification on the lock screen---------------------------
        if(info.priority == 1) {
            // Reached only when priority is 1: the notification is raised and its full content is
            // shown on the lock screen. Any other value keeps the defaults.
            builder.setPriority(Notification.PRIORITY_HIGH);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
        }
        //Set the display attribute of notification on the lock screen---------------------------

        //Display big pictures or big text-------------------------------------------------------
        switch (info.style) {
            // Style 1, and any value not listed, leaves the notification collapsed with only title
            // and body.
            case 1:

                break;
            case 2:
                String content = info.bigText;
                if(!TextUtils.isEmpty(content)) {
                    builder.setStyle(new Notification.BigTextStyle().bigText(content));
                }
                break;
            case 3:
                String url = info.bigPicture;
                if(!TextUtils.isEmpty(url)) {
                    builder.setStyle(new Notification.BigPictureStyle().bigPicture(SceneUtils.loadBitmap(url)));
                }
                break;
            case 4:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.prirato_notification_custom_view);
                    // Style 4 puts bigPicture into the custom expanded layout; before N it adds
                    // nothing.
                    rv.setImageViewBitmap(R.id.rox_notification_custom_view, SceneUtils.loadBitmap(info.bigPicture));
                    builder.setCustomBigContentView(rv);
                }
                break;
        }
        //Display big pictures or big text-------------------------------------------------------

        Intent intent = new Intent(context, NotificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the first entry id is carried, so entryIds must hold at least one element.
        intent.putExtra("entry_id", info.entryIds.get(0));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras with this entry id.
        builder.setContentIntent(
                PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT)
        );

        Notification notification = builder.build();

        // The id is fixed at 1, so each new notification from this class replaces the previous one
        // instead of stacking.
        notificationManager.notify(1, notification);
        Logger.logDebug("Notification", "send notification ok");
    }
}
