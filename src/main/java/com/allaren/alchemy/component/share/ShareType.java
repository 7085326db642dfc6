/*
 * Content kinds that ShareBuilder.getShareType picks in priority order.
 */
package com.allaren.alchemy.component.share;

public enum ShareType {

    SHARE_TYPE_NONE,            // 没有可分享内容
    SHARE_TYPE_IMAGE,           // 可分享图片
    SHARE_TYPE_WEB_PAGER,       // 可分享网页
    SHARE_TYPE_TEXT,            // 可分享文本

    ;

}
