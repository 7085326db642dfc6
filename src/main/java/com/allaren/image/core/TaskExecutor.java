package com.allaren.image.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The threads requests download and decode on; queued tasks run by priority, then in order.
 * Results go back to the main thread through post.
 */
public class TaskExecutor {

    /**
     * A queued unit of work; its priority may change while it waits.
     */
    public abstract static class Task implements Runnable, Comparable<Task> {

        private static final AtomicLong SEQUENCE = new AtomicLong();
        private final long sequence = SEQUENCE.getAndIncrement();

        protected abstract int getPriorityValue();

        @Override
        public int compareTo(Task other) {
            int byPriority = Integer.compare(other.getPriorityValue(), getPriorityValue());
            return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
        }
    }

    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TaskExecutor(int coreSize, int maxSize) {
        AtomicInteger count = new AtomicInteger();
        // The queue is unbounded, so the pool runs maxSize threads from the start.
        executor = new ThreadPoolExecutor(maxSize, maxSize, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<>(),
                r -> {
                    Thread thread = new Thread(r, "ImageLoader-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    thread.setPriority(Thread.NORM_PRIORITY - 1);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(Task task) {
        executor.execute(task);
    }

    /**
     * Puts a waiting task back in the queue after its priority changed.
     */
    public void reorder(Task task) {
        if (executor.getQueue().remove(task)) {
            executor.execute(task);
        }
    }

    public boolean remove(Task task) {
        return executor.getQueue().remove(task);
    }

    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
