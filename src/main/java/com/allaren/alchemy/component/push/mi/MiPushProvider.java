/*
 * Connects the Xiaomi push client to the app's PushProvider lifecycle. startPush registers with
 * the SDK and leaves the START status to MiMessageReceiver, which sets it once the register
 * command succeeds. stopPush unregisters and marks the provider UNSTART.
 */
package com.allaren.alchemy.component.push.mi;

import android.content.Context;

import com.allaren.alchemy.component.push.PushProvider;
import com.allaren.alchemy.component.push.PushProvider.PushProviderType;
import com.allaren.alchemy.component.push.PushProvider.PushStatus;
import com.allaren.base.util.log.ErrorLog;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushProvider extends PushProvider {

    @Override
    protected PushProviderType getType() {
        return PushProviderType.MI_PUSH;
    }

    @Override
    protected void stopPush(Context context) {
        try {
            MiPushClient.unregisterPush(context);
        } catch (Exception e) {
            ErrorLog.log(e);
            e.printStackTrace();
        }
        // Status becomes UNSTART even when unregisterPush threw, because the exception is only
        // logged.
        updateStatus(getType(), PushStatus.UNSTART);
    }

    @Override
    protected void startPush(Context context, String userId) {
        try {
            MiPushClient.registerPush(context, "YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY");
        } catch (Exception e) {
            ErrorLog.log(e);
            e.printStackTrace();
        }
    }

}
