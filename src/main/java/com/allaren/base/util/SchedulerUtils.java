/*
 * Transformer for compose(): subscription work runs on the io pool and downstream callbacks are
 * delivered on the Android main thread.
 */
package com.allaren.base.util;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 请求在 io 线程执行，结果回到主线程
 */
public final class SchedulerUtils {

    private SchedulerUtils() {
    }

    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return observable -> observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
