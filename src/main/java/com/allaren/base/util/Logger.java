/*
 * Routes every log call through one pluggable Printer held in a static volatile field; until
 * setPrinter installs one, each call returns before any formatting. The public methods only fix a
 * priority and an optional throwable, then forward to the private print, which formats the text
 * and hands it to the Printer. DebugPrinter writes to logcat under a single tag.
 */
package com.allaren.base.util;

import android.util.Log;

/**
 * 日志输出。未设置 Printer（正式包）时不输出任何日志；带参数时按 String.format 格式化
 */
public final class Logger {

    public interface Printer {
        void print(int priority, String message, Throwable throwable);
    }

    /**
     * 输出到 logcat
     */
    public static class DebugPrinter implements Printer {
        private static final String TAG = "Logger";

        @Override
        public void print(int priority, String message, Throwable throwable) {
            if (throwable != null) {
                // The stack trace is appended to the text because Log.println takes no throwable.
                message = message + '\n' + Log.getStackTraceString(throwable);
            }
            Log.println(priority, TAG, message);
        }
    }

    private static volatile Printer printer;

    private Logger() {
    }

    public static void setPrinter(Printer printer) {
        Logger.printer = printer;
    }

    private static void print(int priority, Throwable throwable, String message, Object... args) {
        // The volatile field is read once, so a concurrent setPrinter(null) cannot clear it
        // between the null check and the call.
        Printer p = printer;
        if (p == null) {
            return;
        }
        // Formatting happens only when args are given, so a message with a literal % and no args
        // passes unchanged; with args, a bad pattern makes String.format throw.
        if (args != null && args.length > 0) {
            message = String.format(message, args);
        }
        // String.valueOf turns a null message into the text "null".
        p.print(priority, String.valueOf(message), throwable);
    }

    public static void d(String message, Object... args) {
        print(Log.DEBUG, null, message, args);
    }

    public static void debug(String message, Object... args) {
        print(Log.DEBUG, null, message, args);
    }

    public static void log(String message, Object... args) {
        print(Log.INFO, null, message, args);
    }

    public static void print(String message) {
        print(Log.INFO, null, message);
    }

    public static void printf(String format, Object... args) {
        print(Log.INFO, null, format, args);
    }

    public static void w(String message, Object... args) {
        print(Log.WARN, null, message, args);
    }

    public static void warn(String message, Object... args) {
        print(Log.WARN, null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        print(Log.ERROR, throwable, message, args);
    }

    public static void error(String message, Object... args) {
        print(Log.ERROR, null, message, args);
    }

    public static void error(Throwable throwable) {
        print(Log.ERROR, throwable, String.valueOf(throwable.getMessage()));
    }
}
