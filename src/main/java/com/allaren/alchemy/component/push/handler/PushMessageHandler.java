/*
 * Contract for the dispatcher's handlers: accepts filters by type, and handle processes the raw
 * content string on a worker thread.
 */
package com.allaren.alchemy.component.push.handler;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.allaren.alchemy.component.push.PushMessageType;

public interface PushMessageHandler
{
    @WorkerThread
    void handle(@PushMessageType int type, @Nullable String content);

    boolean accepts(@PushMessageType int type);
}
