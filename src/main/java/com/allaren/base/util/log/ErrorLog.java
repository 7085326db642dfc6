/*
 * Logs errors to logcat under one tag. Once init has given it the app's files directory, report
 * and error also append timestamped text to error.log, while log and warn go to logcat only. write
 * is synchronized so appends from different threads do not interleave.
 */
package com.allaren.base.util.log;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 错误日志：总是写入 logcat；init 之后 report/error 还追加到应用 files 目录下的 error.log
 * （超过 1MB 时先清空）
 */
public final class ErrorLog {

    private static final String TAG = "ErrorLog";
    private static final long MAX_FILE_SIZE = 1024 * 1024;

    private static volatile File logFile;

    private ErrorLog() {
    }

    public static void init(Application application) {
        if (application != null) {
            logFile = new File(application.getFilesDir(), "error.log");
        }
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
        write(Log.getStackTraceString(throwable));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
        write(message);
    }

    public static void log(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, String.valueOf(throwable), throwable);
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    private static synchronized void write(String text) {
        File file = logFile;
        if (file == null) {
            return;
        }
        // The size check runs before the append, so the file can pass the limit by one entry;
        // after deletion, FileWriter in append mode creates a fresh file.
        if (file.length() > MAX_FILE_SIZE) {
            file.delete();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(time + " " + text + "\n");
        } catch (IOException e) {
            Log.w(TAG, "write error.log failed", e);
        }
    }
}
