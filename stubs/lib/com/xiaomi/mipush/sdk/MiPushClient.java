/*
 * Stand-in for com.xiaomi.mipush.sdk.MiPushClient of the Xiaomi push SDK (a vendor jar, not
 * served). It cannot reach Xiaomi's push server: registerPush only records the app's id and key
 * and unregisterPush forgets them, so no registration id is ever issued and no message arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public abstract class MiPushClient {

    private static String appId;
    private static String appKey;

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
    }

    public static synchronized void unregisterPush(Context context) {
        appId = null;
        appKey = null;
    }
}
