/*
 * A notification for API 26 and later, where each notification is posted to a channel. The channel
 * is named from the message, its id is derived from that name, and it is created before the
 * builder that is bound to it. This class builds its own builder instead of calling the base
 * class, and show posts it under the next shared id.
 */
package com.allaren.alchemy.component.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.allaren.alchemy.component.notify.NotifyConfig;

/**
 * 8.0通知栏的展示 分channel
 */
@TargetApi(26)
public class ChannelNotification extends BaseNotification {

    public ChannelNotification(Context context, NotifyConfig message) {
        super(context, message);
    }

    @TargetApi(26)
    private void createChannel(Context context, String id, String name,
                               int importance) {
        // Runs on every build, with the same id for the same channel name.
        NotificationChannel channel = new NotificationChannel(id, name,
                importance);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void buildNotification() {
        // The id is the decimal string of the name's hashCode, so one channel name always maps to
        // the same channel. Unlike the base class, this method reads message without a null check.
        String id = String.valueOf(message.getChannelName().hashCode());
        createChannel(context, id, message.getChannelName(),
                NotificationManager.IMPORTANCE_DEFAULT);
        builder = new NotificationCompat.Builder(context, id);
        Intent actionIntent = message.getActionIntent();
        if (actionIntent != null) {
            // Uses the same request code scheme as the base class.
            builder.setContentIntent(PendingIntent.getActivity(context, notificationCount, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(message.getSmallIcon())
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setLargeIcon(message.getLargeIcon())
                .setTicker(message.getTickerOrTitle())
                .setAutoCancel(true);
    }

    @Override
    public void show() {
        notificationId = notificationCount++;
        notificationManager.notify(notificationId, builder.build());
    }
}
