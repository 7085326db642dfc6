/*
 * Source-only int constants that name push message types for the @PushMessageType annotation. News
 * kinds use 1–6, comments use 101 and "up" uses 201. 0 is the unknown type, which dispatchJson
 * never dispatches.
 */
package com.allaren.alchemy.component.push;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description: 推送类型定义
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PushMessageType
{
    int MESSAGE_TYPE_UNKNOWN = 0 ;

    int MESSAGE_TYPE_NEWS = 1 ;

    int MESSAGE_TYPE_NEWS_LETTER = 2 ;

    int MESSAGE_TYPE_IMPORTANT_NEWS = 3 ;

    int MESSAGE_TYPE_IMPORTANT_NEWS_LETTER = 4 ;

    int MESSAGE_TYPE_COIN_NEWS = 5 ;

    int MESSAGE_TYPE_COIN_NEWS_LETTER = 6 ;

    int MESSAGE_TYPE_COMMENT = 101 ;

    int MESSAGE_TYPE_UP = 201 ;
}
