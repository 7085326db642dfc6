/*
 * Routes incoming push messages to handlers. dispatchJson parses a JSON payload on a background
 * thread, pulls out its numeric type and string content, and passes them to dispatch. dispatch
 * offers the message to every registered handler whose accepts returns true, in registration
 * order. Any exception a handler throws is printed, and the loop goes on to the next handler.
 */
package com.allaren.alchemy.component.push;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.allaren.alchemy.component.push.handler.EventBusHandler;
import com.allaren.alchemy.component.push.handler.NoopPushHandler;
import com.allaren.alchemy.component.push.handler.NotificationHandler;
import com.allaren.alchemy.component.push.handler.NotifyMessageHandler;
import com.allaren.alchemy.component.push.handler.PushMessageHandler;
import com.allaren.base.util.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDispatcher
{
    private static final List<PushMessageHandler> handlers = new ArrayList<>(2);

    /**
     * Registration order is dispatch order, and one type can reach several handlers; for example,
     * type 1 goes to EventBusHandler and then to NoopPushHandler, which accepts everything.
     */
    static
    {
        handlers.add(new EventBusHandler());
        handlers.add(new NotificationHandler());
        handlers.add(new NoopPushHandler());
        handlers.add(new NotifyMessageHandler());
    }

    @WorkerThread
    public static void dispatch(@PushMessageType int type, @Nullable String content)
    {
        for (PushMessageHandler handler : handlers)
        {
            if (handler.accepts(type))
            {
                try
                {
                    handler.handle(type, content);
                }
                catch (Exception e)
                {
                    // Catching here means a bad payload in one handler does not stop the remaining
                    // handlers from seeing the message.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 推送内容为JSONObject，type和content 字段
     */
    @WorkerThread
    public static void dispatchJson(@Nullable String json)
    {
        ThreadUtils.runInBackground(() ->
        {
            JSONObject object = null;
            try
            {
                object = new JSONObject(json);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Parse failure leaves object null, so malformed payloads are dropped silently.
            if (object == null)
            {
                return;
            }
            // A missing or non-integer "type" yields 0 (MESSAGE_TYPE_UNKNOWN), so only positive
            // types are dispatched.
            int type = object.optInt("type", 0);
            if (type > 0)
            {
                String content = null;
                try
                {
                    content = object.getString("content");
                }
                catch (JSONException e)
                {
                    // A missing "content" key throws here, leaving content null, so the message is
                    // not dispatched.
                    e.printStackTrace();
                }
                if (content != null)
                {
                    dispatch(type, content);
                }
            }
        });
    }

}
