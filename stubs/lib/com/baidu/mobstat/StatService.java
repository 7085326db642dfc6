/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat, a vendor jar that is not served). It
 * sends nothing: it keeps an in-memory record of the settings, events and page times the app
 * reports, and every call is safe before start() and with any argument.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StatService {

    private static final String TAG = "StatService";
    private static final int MAX_RECORDS = 500;

    private static final List<String> records = new ArrayList<>();
    private static final Map<String, Long> startTimes = new HashMap<>();
    private static boolean debugOn;
    private static boolean started;

    private StatService() {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        record("channel " + channel + (saveChannel ? " (saved)" : ""));
    }

    public static void setLogSenderDelayed(int seconds) {
        record("send delay " + seconds + "s");
    }

    public static void setSessionTimeOut(int seconds) {
        record("session timeout " + seconds + "s");
    }

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void setOn(Context context, int exceptionFlags) {
        record("on " + exceptionFlags);
    }

    /**
     * Here start only sets the flag that drops the "(not started)" prefix from debug log lines.
     * The vendor library begins its collection at this call, while this stub records the same way
     * before and after it.
     */
    public static void start(Context context) {
        started = true;
        record("start");
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event " + eventId + " " + label);
    }

    public static void onEventStart(Context context, String eventId, String label) {
        begin("event " + eventId + " " + label);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        end("event " + eventId + " " + label);
    }

    public static void onPageStart(Context context, String pageName) {
        begin("page " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        end("page " + pageName);
    }

    public static void onResume(Context context) {
        begin("page " + (context == null ? null : context.getClass().getName()));
    }

    public static void onPause(Context context) {
        end("page " + (context == null ? null : context.getClass().getName()));
    }

    public static void onResume(Fragment fragment) {
        begin("page " + (fragment == null ? null : fragment.getClass().getName()));
    }

    public static void onPause(Fragment fragment) {
        end("page " + (fragment == null ? null : fragment.getClass().getName()));
    }

    private static synchronized void begin(String key) {
        startTimes.put(key, SystemClock.elapsedRealtime());
    }

    /** Records the time since the matching begin; an end without a begin is dropped. */
    private static synchronized void end(String key) {
        Long start = startTimes.remove(key);
        if (start != null) {
            record(key + " " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }

    private static synchronized void record(String entry) {
        if (records.size() == MAX_RECORDS) {
            records.remove(0);
        }
        records.add(entry);
        if (debugOn) {
            Log.d(TAG, (started ? "" : "(not started) ") + entry);
        }
    }
}
