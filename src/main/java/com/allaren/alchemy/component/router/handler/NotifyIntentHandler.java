/*
 * Opens a screen for intents launched from a notification, recognised by KEY_ACTIVITY_FROM equal
 * to FROM_NOTIFY. The integer type extra chooses the target screen.
 */
package com.allaren.alchemy.component.router.handler;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.allaren.alchemy.business.news.NewsDetailActivity;
import com.allaren.alchemy.business.notify.CommonNotifyActivity;
import com.allaren.alchemy.business.notify.ImportantNewsNotifyActivity;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.base.ui.BaseActivity;

/**
 * 处理通知栏意图
 */

public class NotifyIntentHandler implements IntentHandler {

    @Override
    public boolean handle(BaseActivity baseActivity, @NonNull Intent intent) {
        boolean handle = false;

        String key = intent.getStringExtra("KEY_ACTIVITY_FROM");
        if ("FROM_NOTIFY".equals(key)) {
            // A missing type extra reads as -1 and matches no branch. The handler then returns
            // false and the dispatcher tries the next handler.
            int extra = intent.getIntExtra("android.intent.extra.Type", -1);
            if (extra == 97) {
                baseActivity.startActivity(new Intent(baseActivity, CommonNotifyActivity.class));
                baseActivity.overrideOpenTransition();
                handle = true;
            } else if (extra == 98) {
                baseActivity.startActivity(new Intent(baseActivity, ImportantNewsNotifyActivity.class));
                baseActivity.overrideOpenTransition();
                handle = true;
            } else if (extra == 99) {
                // An extra of another Serializable type makes this cast throw, and the dispatcher
                // catches the exception.
                NewsBean itemBean = (NewsBean) intent.getSerializableExtra("android.intent.extra.data");
                if (itemBean != null) {
                    NewsDetailActivity.start(baseActivity, itemBean);
                } else {
                    baseActivity.startActivity(new Intent(baseActivity, ImportantNewsNotifyActivity.class));
                    baseActivity.overrideOpenTransition();
                }
                handle = true;
            }
        }

        return handle;
    }


}
