/*
 * Routes an incoming activity intent through a fixed list of handlers, stopping at the first one
 * that reports it has handled the intent.
 */
package com.allaren.alchemy.component.router;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.allaren.alchemy.component.router.handler.IntentHandler;
import com.allaren.alchemy.component.router.handler.NotifyIntentHandler;
import com.allaren.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * intent 分发
 */

public class IntentDispatcher {

    /**
     * Filled once when the class loads; list order is the order in which handlers are tried.
     */
    private static List<IntentHandler> handlers = new ArrayList<>();

    static {
        handlers.add(new NotifyIntentHandler());
    }

    public static void dispatch(BaseActivity baseActivity, @Nullable Intent intent) {
        // A null intent or activity is ignored without trying any handler.
        if (intent != null && baseActivity != null) {
            for (IntentHandler handler : handlers) {
                try {
                    if (handler.handle(baseActivity, intent)) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
