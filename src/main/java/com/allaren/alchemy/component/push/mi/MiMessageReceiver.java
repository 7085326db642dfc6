/*
 * Receives Xiaomi push SDK callbacks and passes their results into the app's push layer. A
 * successful register command result reports the provider as started to PushManager, but only
 * while PushManager's selected type is MI_PUSH. Pass-through message content goes to
 * PushDispatcher.dispatchJson whatever provider is selected. The register-result callback keeps
 * the first command argument in regId on success, the same value onCommandResult passes to
 * onPushStarted.
 */
package com.allaren.alchemy.component.push.mi;

import android.annotation.SuppressLint;
import android.content.Context;

import com.allaren.alchemy.component.push.PushDispatcher;
import com.allaren.alchemy.component.push.PushManager;
import com.allaren.alchemy.component.push.PushProvider.PushProviderType;
import com.allaren.alchemy.component.push.PushProvider.PushStatus;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {

    public static final String TAG = "push:%s  小米推送";

    private String regId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        // Command results are ignored unless MI_PUSH is PushManager's current type, so the status
        // changes below apply only while this provider is the selected one.
        if (PushManager.getInstance().getType() == PushProviderType.MI_PUSH) {
            String command = commandMessage.getCommand();
            List<String> arguments = commandMessage.getCommandArguments();
            // The argument list may be null or short, and each missing position yields null
            // instead of throwing: a one-element list gives cmdArg1 set and cmdArg2 null.
            String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
            String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
            if ("register".equals(command)) {
                // Only a zero result code counts; any other value leaves the status untouched.
                if (commandMessage.getResultCode() == 0) {
                    // Status is updated first, then onPushStarted receives the first command
                    // argument, which is null if the SDK sent no arguments.
                    PushManager.getInstance().updateStatus(PushProviderType.MI_PUSH, PushStatus.START);
                    PushManager.getInstance().onPushStarted(PushProviderType.MI_PUSH, cmdArg1);
                }
            }
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        if (message != null) {
            String jsonData = null;
            // Messages whose content is null are dropped without dispatching.
            if ((jsonData = message.getContent()) != null) {
                PushDispatcher.dispatchJson(jsonData);
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
        // Unlike onCommandResult, this runs whatever provider type is selected, and it only stores
        // regId without reporting anything to PushManager.
        String command = commandMessage.getCommand();
        List<String> arguments = commandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                regId = cmdArg1;
            }
        } else {
            commandMessage.getReason();
        }
    }

}
