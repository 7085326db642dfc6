package com.allaren.base.util.thread;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * 主线程与后台线程执行。返回的 Subscription 取消订阅即取消尚未执行的任务
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isBackgroundThread() {
        return !isMainThread();
    }

    public static String currentThreadName() {
        return Thread.currentThread().getName();
    }

    private static Subscription schedule(Scheduler scheduler, Runnable runnable, long delayMillis) {
        final Scheduler.Worker worker = scheduler.createWorker();
        worker.schedule(() -> {
            try {
                runnable.run();
            } finally {
                worker.unsubscribe();
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
        return worker;
    }

    // ---- 主线程：已在主线程时立即执行 ----

    public static Subscription runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
            return Subscriptions.unsubscribed();
        }
        return post(runnable);
    }

    public static Subscription runOnMainThread(Runnable runnable) {
        return runOnUiThread(runnable);
    }

    public static Subscription runOnMain(Runnable runnable) {
        return runOnUiThread(runnable);
    }

    public static Subscription runOnUi(Runnable runnable) {
        return runOnUiThread(runnable);
    }

    // ---- 主线程：总是排入主线程队列 ----

    public static Subscription post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    public static Subscription postDelayed(Runnable runnable, long delayMillis) {
        return schedule(AndroidSchedulers.mainThread(), runnable, delayMillis);
    }

    public static Subscription runOnMainThread(Runnable runnable, long delayMillis) {
        return postDelayed(runnable, delayMillis);
    }

    public static Subscription runDelayed(Runnable runnable, long delayMillis) {
        return postDelayed(runnable, delayMillis);
    }

    public static Subscription postOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        return postDelayed(runnable, delayMillis);
    }

    public static Subscription runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        return postDelayed(runnable, delayMillis);
    }

    public static Subscription runOnUiDelayed(Runnable runnable, long delayMillis) {
        return postDelayed(runnable, delayMillis);
    }

    // ---- 后台线程（io 线程池） ----

    public static Subscription runInBackground(Runnable runnable) {
        return schedule(Schedulers.io(), runnable, 0);
    }

    public static Subscription runOnIo(Runnable runnable) {
        return runInBackground(runnable);
    }

    public static Subscription runAsync(Runnable runnable) {
        return runInBackground(runnable);
    }

    public static Subscription execute(Runnable runnable) {
        return runInBackground(runnable);
    }
}
