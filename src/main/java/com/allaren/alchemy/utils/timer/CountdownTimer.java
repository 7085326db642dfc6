/*
 * Runs a countdown on an Android Handler. start records an absolute end time on the
 * elapsed-realtime clock and posts the first message. Each handled message then finishes, waits
 * out a last partial interval, or calls onTick and reposts itself. The stopped flag and end time
 * are read and written under the object's monitor, which start and cancel also hold.
 */
package com.allaren.alchemy.utils.timer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer
{

    private final long    totalMillis;
    private final long    countDownInterval;
    /**
     * Stays true until start. Only cancel sets it back, so after onFinish isRunning still reports
     * true.
     */
    private boolean       stopped = true;
    private long          targetTime;

    @SuppressLint("HandlerLeak")
    private Handler       handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            synchronized (CountdownTimer.this)
            {
                if (!stopped)
                {
                    long millisLeft = targetTime - SystemClock.elapsedRealtime();

                    if (millisLeft <= 0)
                    {
                        onFinish();
                    } else if (millisLeft < countDownInterval)
                    {
                        // Less than one interval is left, e.g. 400 ms with a 1000 ms interval. No
                        // tick is sent, and the next message arrives at the end time and calls
                        // onFinish.
                        sendMessageDelayed(obtainMessage(1), millisLeft);
                    } else
                    {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        // Time spent inside onTick is subtracted, and the loop below adds whole
                        // intervals. E.g. a 2300 ms callback with a 1000 ms interval gives -1300,
                        // then 700, so missed ticks are skipped.
                        long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                        while (delay < 0) delay += countDownInterval;

                        // onTick may have cancelled this timer; do not keep the old chain alive.
                        if (!stopped) sendMessageDelayed(obtainMessage(1), delay);
                    }
                }
            }
        }
    };

    public CountdownTimer(long millisInFuture, long countDownInterval)
    {
        this.totalMillis = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public boolean isRunning()
    {
        return !stopped;
    }

    public final synchronized void cancel()
    {
        stopped = true;
        handler.removeMessages(1);
    }

    public final synchronized CountdownTimer start()
    {
        stopped = false;

        if (totalMillis <= 0) onFinish();
        else
        {
            targetTime = SystemClock.elapsedRealtime() + totalMillis;
            handler.sendMessage(handler.obtainMessage(1));
        }

        return this;
    }

    public abstract void onFinish();
}
