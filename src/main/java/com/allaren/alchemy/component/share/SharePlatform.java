/*
 * Share targets that ShareBuilder passes to ShareHandlerFactory to choose a handler. toString
 * gives the plain constant name, such as "WEIXIN_CIRCLE".
 */
package com.allaren.alchemy.component.share;

public enum SharePlatform {

    SINA,                               // 新浪微博
    QZONE,                              // QQ空间
    QQ,                                 // QQ
    WEIXIN,                             // 微信
    WEIXIN_CIRCLE,                      // 微信朋友圈
    SMS,                                // 短信
    SYSTEM,                             // 系统分享

    ;

    @Override
    public String toString() {
        return super.toString();
    }

}
