/*
 * Static shortcut that passes the task to TaskRunner.run and returns the Subscription that
 * TaskRunner gives back.
 */
package com.allaren.base.utils.common;

import com.allaren.base.task.executor.TaskRunner;

import rx.Subscription;

/**
 * 同 TaskRunner：任务排到主线程队列，在当前回调结束之后执行
 */
public final class TaskUtils {

    private TaskUtils() {
    }

    public static Subscription run(Runnable task) {
        return TaskRunner.run(task);
    }
}
