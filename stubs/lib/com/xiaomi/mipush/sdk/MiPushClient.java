/*
 * Stand-in for com.xiaomi.mipush.sdk.MiPushClient of the Xiaomi push SDK (a vendor jar, not
 * served). It cannot reach Xiaomi's push server, so it plays that part in-process: registerPush
 * issues a registration id and reports the "register" command to the app's receiver, and
 * sendPassThroughMessage (stand-in only) delivers a message as the push server would. Both reach
 * the receiver the manifest declares for com.xiaomi.mipush.RECEIVE_MESSAGE by broadcast.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

public abstract class MiPushClient {

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "mipush_command";
    static final String EXTRA_MESSAGE = "mipush_message";

    private static String appId;
    private static String appKey;
    private static String regId;

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        MiPushCommandMessage command = new MiPushCommandMessage();
        command.setCommand("register");
        command.setCommandArguments(Collections.singletonList(regId));
        command.setResultCode(0);
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_COMMAND, command);
        context.sendBroadcast(intent);
    }

    public static synchronized void unregisterPush(Context context) {
        appId = null;
        appKey = null;
        regId = null;
    }

    /** The registration id, or null before registerPush or after unregisterPush. */
    public static synchronized String getRegId(Context context) {
        return regId;
    }

    /**
     * Stand-in only (the push server's side): delivers a pass-through message with this content to
     * a registered app; without a registration nothing arrives.
     */
    public static synchronized boolean sendPassThroughMessage(Context context, String content) {
        if (regId == null) {
            return false;
        }
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
        return true;
    }
}
