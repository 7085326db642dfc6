/*
 * Accepts every type and does nothing, so each dispatched message has at least one accepting
 * handler.
 */
package com.allaren.alchemy.component.push.handler;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.allaren.alchemy.component.push.PushMessageType;

public class NoopPushHandler implements PushMessageHandler
{
    @WorkerThread
    @Override
    public void handle(@PushMessageType int type, @Nullable String content)
    {
    }

    @Override
    public boolean accepts(@PushMessageType int type)
    {
        return true;
    }
}
