/*
 * Shows one notification by choosing, from the running Android API level, one of four notification
 * classes and forwarding buildNotification and show to it. The constructor already builds the
 * notification, so callers only need show. cancelAll stands apart and cancels the notifications
 * posted through the NotificationManager.
 */
package com.allaren.alchemy.component.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.allaren.alchemy.component.notification.BaseNotification;
import com.allaren.alchemy.component.notification.BigPictureNotification;
import com.allaren.alchemy.component.notification.ChannelNotification;
import com.allaren.alchemy.component.notification.MessageNotification;
import com.allaren.alchemy.component.notification.TickerNotification;

public class NotifyHelper extends BaseNotification {

    private Context notifyContext;

    private BaseNotification delegate;

    public NotifyHelper(@NonNull Context context, NotifyConfig notifyConfig) {
        this.notifyContext = context;

        // pick the notification style supported by the running platform
        if (Build.VERSION.SDK_INT >= 26) {
            // The levels are tested from the highest down. API 23 fails the first test and gets
            // MessageNotification, 19 or 20 gets BigPictureNotification, and anything below 19
            // gets TickerNotification.
            delegate = new ChannelNotification(context, notifyConfig);
        } else if (Build.VERSION.SDK_INT >= 21) {
            delegate = new MessageNotification(context, notifyConfig);
        } else if (Build.VERSION.SDK_INT >= 19) {
            delegate = new BigPictureNotification(context, notifyConfig);
        } else {
            delegate = new TickerNotification(context, notifyConfig);
        }

        buildNotification();
    }

    public static void cancelAll(Context c) {
        final NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, and in that case nothing is cancelled.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    @Override
    public void buildNotification() {
        delegate.buildNotification();
    }

    @Override
    public void show() {
        delegate.show();
    }
}
