package com.allaren.alchemy.component.router.handler;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.allaren.base.ui.BaseActivity;

/**
 * intent 处理器
 */

public interface IntentHandler {

    /**
     * 处理器
     *
     * @param baseActivity 不能为空
     * @param intent       不能为空
     * @return 是否已经处理函数意图
     */
    boolean handle(BaseActivity baseActivity, @NonNull Intent intent);
}
