/*
 * Turns news and newsletter push payloads into in-app events. It parses the JSON content into the
 * matching bean with fastjson and posts the bean, wrapped in an event, on the RxBus singleton.
 */
package com.allaren.alchemy.component.push.handler;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.allaren.alchemy.component.push.PushMessageType;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.entity.NewsLetterBean;
import com.allaren.alchemy.model.event.news.NewsEvent;
import com.allaren.alchemy.model.event.news.NewsLetterEvent;
import com.allaren.base.util.RxBus;

/**
 * Description: EventBus 处理
 */
public class EventBusHandler implements PushMessageHandler
{
    @WorkerThread
    @Override
    public void handle(@PushMessageType int type, @Nullable String content)
    {
        // Null or empty content produces no event.
        if (!TextUtils.isEmpty(content))
        {
            if (type == PushMessageType.MESSAGE_TYPE_NEWS)
            {
                // Malformed JSON makes fastjson throw here; the exception propagates to the
                // dispatcher's catch.
                NewsBean bean = JSON.parseObject(content, NewsBean.class);
                RxBus.getInstance().post(new NewsEvent(bean));
            }
            else if (type == PushMessageType.MESSAGE_TYPE_NEWS_LETTER)
            {
                NewsLetterBean bean = JSON.parseObject(content, NewsLetterBean.class);
                RxBus.getInstance().post(new NewsLetterEvent(bean));
            }
        }
    }

    @Override
    public boolean accepts(@PushMessageType int type)
    {
        // Only types 1 and 2 are accepted; the important and coin variants go to
        // NotificationHandler instead.
        return type == PushMessageType.MESSAGE_TYPE_NEWS || type == PushMessageType.MESSAGE_TYPE_NEWS_LETTER;
    }
}
