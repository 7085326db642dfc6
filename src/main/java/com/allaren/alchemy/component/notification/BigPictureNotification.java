/*
 * A notification variant that adds default sound, vibration and lights through DEFAULT_ALL. When
 * the message carries an image, it becomes a big picture notification. buildNotification prepares
 * either a finished Notification or just the builder, and show posts whichever exists under the
 * next shared id.
 */
package com.allaren.alchemy.component.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.allaren.alchemy.component.notify.NotifyConfig;

/**
 * 大图通知栏
 */
@TargetApi(19)
public class BigPictureNotification extends BaseNotification {

    private Notification notification;

    public BigPictureNotification(Context context, NotifyConfig message) {
        super(context, message);
    }

    @Override
    public void buildNotification() {
        super.buildNotification();
        builder.setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_DEFAULT);
        if (message.getImage() != null) {
            // The Notification is built at this point, so builder changes made later do not reach
            // it.
            this.notification = new NotificationCompat.BigPictureStyle(builder)
                    .bigPicture(message.getImage())
                    .build();
        }
    }

    @Override
    public void show() {
        notificationId = notificationCount++;
        if (notification != null) {
            notificationManager.notify(notificationId, notification);
        } else {
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
