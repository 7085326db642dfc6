/*
 * Shares one one-second CountdownTimer among many listeners. Adding the first listener starts the
 * timer, each tick passes one ServerClock Date to every registered listener, and removing the last
 * listener cancels the timer. The list is guarded by the same monitor the timer holds while it
 * calls onTick.
 */
package com.allaren.alchemy.utils.timer;

import com.allaren.base.ServerClock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SharedTicker extends CountdownTimer
{

    private static final SharedTicker instance  = new SharedTicker(1000L);

    public interface TickListener
    {

        /**
         * Callback fired on regular interval.
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        void onTick(long millisUntilFinished, Date date);
    }

    private final List<TickListener> listeners = new ArrayList<>();

    private SharedTicker(long countDownInterval)
    {
        super(31104000000L, countDownInterval);
    }

    public static SharedTicker getInstance()
    {
        return instance;
    }

    @Override
    public final void onTick(long millisUntilFinished)
    {
        Date serverTime = ServerClock.getInstance()
                                     .getDate();

        synchronized (this)
        {
            if (false == listeners.isEmpty())
            {
                // The loop walks from the end, so a listener that removes itself during its
                // callback does not make the loop skip another one. The lock is reentrant for the
                // ticking thread.
                for (int i = listeners.size() - 1; i >= 0; i--)
                    listeners.get(i)
                             .onTick(millisUntilFinished, serverTime);
            }
        }
    }

    public void addListener(TickListener listener)
    {
        if (listener != null)
        {
            if (!isRunning()) start();

            synchronized (this)
            {
                // A listener added twice is kept once.
                if (!listeners.contains(listener)) listeners.add(listener);
            }
        }
    }

    public void removeListener(TickListener listener)
    {
        if (false == listeners.isEmpty())
        {
            synchronized (this)
            {
                listeners.remove(listener);
            }

            if (listeners.isEmpty()) cancel();
        }
    }

    @Override
    public void onFinish()
    {
        // do nothing
    }

}
