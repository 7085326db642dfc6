/*
 * Static front for StatService analytics, gated by one enabled flag. start sets the channel and
 * reporting options and then starts the service. The event and page methods forward to StatService
 * only while the flag is true. The activity and fragment lifecycle hooks choose between named page
 * tracking and StatService's own pause and resume, depending on whether the screen supplies a page
 * name.
 */
package com.allaren.alchemy.component.analytics;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.allaren.alchemy.App;
import com.allaren.alchemy.base.AlchemyBaseActivity;
import com.allaren.alchemy.base.AlchemyBaseFragment;
import com.allaren.alchemy.utils.PackerNg;

public class Tracker {

    /**
     * Every method checks this first, and while it is false they all return without calling
     * StatService.
     */
    private static boolean enabled = true;

    public static void start() {
        // Any exception during setup is printed and swallowed, so an analytics failure does not
        // stop the caller.
        try {
            if (enabled) {
                // The channel comes from PackerNg, with "10000" passed as the fallback value, and
                // the log line shows which channel was used.
                String channel = PackerNg.getMarket(App.appContext, "10000");
                Log.i("TRACKER", "当前渠道号：" + channel);
                StatService.setAppChannel(App.appContext, channel, true);
                // 间隔10秒发送一次日志
                StatService.setLogSenderDelayed(10);
                // 设置会话超时时间
                StatService.setSessionTimeOut(120);
                StatService.setDebugOn(false);
                StatService.setOn(App.appContext, 16);
                StatService.start(App.appContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public static void onEvent(Context context, String eventId, String eventLabel) {
        if (!enabled) {
            return;
        }
        // A null context falls back to the application context. onEventStart and onEventEnd have
        // no such fallback because their context is @NonNull.
        StatService.onEvent(context == null ? App.appContext : context, eventId, eventLabel);
    }

    @Keep
    public static void onEventEnd(@NonNull Context context, String eventId, String label) {
        if (!enabled) {
            return;
        }
        StatService.onEventEnd(context, eventId, label);
    }

    @Keep
    public static void onEventStart(@NonNull Context context, String eventId, String label) {
        if (!enabled) {
            return;
        }
        StatService.onEventStart(context, eventId, label);
    }

    @Keep
    public static void onPageEnd(@NonNull Context context, String pageName) {
        if (!enabled) {
            return;
        }
        // A null page name is ignored, but an empty one is passed through. The lifecycle hooks
        // below send only non-empty names here.
        if (pageName != null) {
            StatService.onPageEnd(context, pageName);
        }
    }

    @Keep
    public static void onPageStart(@NonNull Context context, String pageName) {
        if (!enabled) {
            return;
        }
        if (pageName != null) {
            StatService.onPageStart(context, pageName);
        }
    }

    @Keep
    public static void onPause(@NonNull AlchemyBaseActivity context) {
        if (!enabled) {
            return;
        }
        // An activity with a page name is recorded as a named page, otherwise through StatService's
        // own tracking. onResume and onPause pick the same branch only if the page name has not
        // changed in between.
        if (!TextUtils.isEmpty(context.getPageName())) {
            // Activity pages are ended against the activity itself, while the fragment variant
            // below uses App.appContext.
            onPageEnd(context, context.getPageName());
        } else {
            StatService.onPause(context);
        }
    }

    @Keep
    public static void onPause(@NonNull AlchemyBaseFragment fragment) {
        if (!enabled) {
            return;
        }
        // The string from getPageName() is used as the page name, recorded against the
        // application context.
        if (!TextUtils.isEmpty(fragment.getPageName())) {
            onPageEnd(App.appContext, fragment.getPageName());
        } else {
            StatService.onPause(fragment);
        }

    }

    @Keep
    public static void onResume(@NonNull AlchemyBaseActivity context) {
        if (!enabled) {
            return;
        }
        if (!TextUtils.isEmpty(context.getPageName())) {
            onPageStart(context, context.getPageName());
        } else {
            StatService.onResume(context);
        }
    }

    @Keep
    public static void onResume(@NonNull AlchemyBaseFragment fragment) {
        if (!enabled) {
            return;
        }
        if (!TextUtils.isEmpty(fragment.getPageName())) {
            onPageStart(App.appContext, fragment.getPageName());
        } else {
            StatService.onResume(fragment);
        }

    }
}
