/*
 * Decides where a Runnable runs: inline when already on the main thread, queued on the main
 * looper, or on the io pool. Every queued task goes through schedule, which gives it its own
 * Worker.
 */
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

    /**
     * Each task gets a fresh Worker that unsubscribes itself after run, even if run throws. The
     * returned Subscription therefore reads as unsubscribed once the task has finished, and the
     * worker is released.
     */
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
            // The task already ran inline, so there is nothing to cancel and an
            // already-unsubscribed Subscription is returned.
            return Subscriptions.unsubscribed();
        }
        return post(runnable);
    }

    // ---- 主线程：总是排入主线程队列 ----

    public static Subscription post(Runnable runnable) {
        // A delay of 0 still queues the task, unlike runOnUiThread, even when called on the main
        // thread.
        return postDelayed(runnable, 0);
    }

    public static Subscription postDelayed(Runnable runnable, long delayMillis) {
        return schedule(AndroidSchedulers.mainThread(), runnable, delayMillis);
    }

    // ---- 后台线程（io 线程池） ----

    public static Subscription runInBackground(Runnable runnable) {
        return schedule(Schedulers.io(), runnable, 0);
    }
}
