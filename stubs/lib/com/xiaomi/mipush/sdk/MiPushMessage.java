/*
 * Stand-in for com.xiaomi.mipush.sdk.MiPushMessage of the Xiaomi push SDK (see MiPushClient): one
 * pushed message; its content is the payload the app sent (JSON for pass-through messages).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
