/*
 * Shared base for status bar notifications built from a NotifyConfig. buildNotification fills a
 * NotificationCompat builder with the title, text, icons and an optional tap intent, and each
 * subclass's show posts the result, so build must come before show. Every subclass shares the
 * static notificationCount. show uses it as the notification id and then increments it, so each
 * posted notification gets a new id.
 */
package com.allaren.alchemy.component.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.allaren.alchemy.component.notify.NotifyConfig;

/**
 * 通知栏的展示基类
 */
public abstract class BaseNotification {

    private static final String TAG = BaseNotification.class.getName();

    /**
     * Shared across all instances. The tap intent's request code reads this value before show
     * increments it.
     */
    protected static int notificationCount = 0;
    protected int notificationId;
    protected Context context;
    protected NotifyConfig message;
    protected NotificationManager notificationManager;
    protected NotificationCompat.Builder builder;

    /**
     * Leaves context, message and notificationManager null.
     */
    public BaseNotification() {
    }

    public BaseNotification(Context context, NotifyConfig message) {
        this.context = context;
        this.message = message;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void buildNotification() {
        // Without a message nothing is built, and builder keeps its previous value.
        if (message == null) {
            Log.w(TAG, "发起notifycation失败 处理的receiverMsg为空");
            return;
        }

        builder = new NotificationCompat.Builder(context);
        Intent actionIntent = message.getActionIntent();
        if (actionIntent != null) {
            // Each notification uses the current notificationCount as request code, so successive
            // notifications get their own PendingIntent carrying their own actionIntent extras.
            builder.setContentIntent(PendingIntent.getActivity(context, notificationCount, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(message.getSmallIcon())
                .setContentTitle(message.getTitle())
                .setTicker(message.getTickerOrTitle())
                .setWhen(System.currentTimeMillis())
                .setContentText(message.getBody())
                .setLargeIcon(message.getLargeIcon())
                .setAutoCancel(true);
    }

    public abstract void show();

}
