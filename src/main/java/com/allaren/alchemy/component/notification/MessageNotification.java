/*
 * A message-category notification that raises priority to the maximum, makes the notification
 * public on the lock screen and sets blue lights. It keeps the big picture behavior it inherits.
 */
package com.allaren.alchemy.component.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.allaren.alchemy.component.notify.NotifyConfig;

/**
 * 消息通知栏
 */
public class MessageNotification extends BigPictureNotification {

    public MessageNotification(Context context, NotifyConfig message) {
        super(context, message);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void buildNotification() {
        super.buildNotification();
        // These settings go on builder after the parent has run. They reach the posted
        // notification only when no image was attached, because only then does show build from
        // builder.
        builder.setDefaults(Notification.DEFAULT_ALL)
                .setLights(Color.BLUE, 300, 0)
                .setOngoing(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_MESSAGE);
    }

}
