/*
 * Always queues the task on the main thread through ThreadUtils.post, so it runs after the current
 * callback and never inline.
 */
package com.allaren.base.task.executor;

import com.allaren.base.util.thread.ThreadUtils;

import rx.Subscription;

/**
 * 把任务排到主线程队列，在当前回调结束之后执行
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    public static Subscription run(Runnable task) {
        return ThreadUtils.post(task);
    }
}
