/*
 * Tests ThreadUtils' delayed main-thread work and background hand-off under Robolectric's paused
 * main looper, which runs posted work only when the test idles it. The first test posts two 200 ms
 * tasks, cancels one through its Subscription, and advances the clock. The second runs work in the
 * background, checks it is off the main thread, and posts back to the UI thread, which runs only
 * once the main looper is idled.
 */
package com.allaren.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allaren.base.util.thread.ThreadUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.Subscription;

/** Delayed UI work is cancelled through the Subscription screens keep; background work runs off the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThreadUtilsTest {

    @Test
    public void delayedMainThreadWorkRunsOnceUnlessUnsubscribed() {
        AtomicInteger runs = new AtomicInteger();
        ThreadUtils.postDelayed(runs::incrementAndGet, 200L);
        // Unsubscribing before the delay elapses keeps this second task from ever running.
        Subscription cancelled = ThreadUtils.postDelayed(runs::incrementAndGet, 200L);
        cancelled.unsubscribe();

        // At 100 ms neither task is due; another 200 ms passes the 200 ms mark, so only the
        // uncancelled task runs, leaving a count of 1.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(0, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(1, runs.get());
    }

    @Test
    public void backgroundWorkLeavesTheMainThreadAndPostsBack() throws Exception {
        AtomicBoolean offMain = new AtomicBoolean();
        AtomicBoolean backOnMain = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.runInBackground(() -> {
            offMain.set(ThreadUtils.isBackgroundThread());
            // This posts to the main looper, which Robolectric keeps paused, so the flag stays
            // false until the test idles it.
            ThreadUtils.runOnUiThread(() -> backOnMain.set(ThreadUtils.isMainThread()));
            done.countDown();
        });
        // Waits up to 5 seconds for the background work; the latch counts down after the post, so
        // the UI task is already queued when the wait ends.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(offMain.get());
        assertFalse(backOnMain.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backOnMain.get());
    }
}
