/*
 * A notification whose ticker text is fixed instead of taken from the message, posted under the
 * next shared id.
 */
package com.allaren.alchemy.component.notification;

import android.content.Context;

import com.allaren.alchemy.component.notify.NotifyConfig;

/**
 * 带ticker的通知栏
 */
public class TickerNotification extends BaseNotification {

    public TickerNotification(Context context, NotifyConfig message) {
        super(context, message);
    }

    @Override
    public void buildNotification() {
        super.buildNotification();
        // Replaces the ticker that the base class set from getTickerOrTitle.
        builder.setTicker("New message");
    }

    @Override
    public void show() {
        notificationId = notificationCount++;
        notificationManager.notify(notificationId, builder.build());
    }
}
