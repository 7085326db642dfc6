/*
 * Gives a current time tied to the server clock, using time since boot so changes to the device
 * wall clock do not move it. setServerTime stores server minus elapsedRealtime, and reads add
 * elapsedRealtime back: server 1,000,000 at elapsed 200 gives offset 999,800, and elapsed 500
 * later reads 1,000,300. Until a sync, or after the process restarts, the device wall clock is
 * used.
 */
package com.allaren.base;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.Date;

/**
 * 服务器时间管理，请在服务器返回时间后通过 setServerTime 传入时间，用于显示
 */
public class ServerClock {
    private static ServerClock instance;

    // 服务器时间与开机时长的差值
    private long timeOffset;
    /**
     * Set true by the first nonzero server time and never cleared.
     */
    private boolean synced;

    private Date date;
    private Calendar calendar;

    private ServerClock() {
        this.date = new Date();
        this.calendar = Calendar.getInstance();
    }

    public static ServerClock getInstance() {
        if (instance == null) {
            synchronized (ActivityStackManager.class) {
                if (instance == null) {
                    instance = new ServerClock();
                }
            }
        }
        return instance;
    }

    /**
     * 设置服务器时间作为当前时间参考，应该在从服务器获取时间后调用
     */
    public synchronized long setServerTime(long millis){
        // Zero means no time was given: it returns 0 and keeps any earlier offset.
        if (millis == 0) {
            return 0;
        } else {
            this.timeOffset = millis - SystemClock.elapsedRealtime();
            this.synced = true;
        }
        return millis;
    }

    /**
     * Each call returns the same Date object, so a later call changes what earlier callers hold.
     */
    public Date getDate() {
        date.setTime(getCurrentTimeMillis());
        return date;
    }

    public synchronized long getCurrentTimeMillis() {
        if (synced) {
            return timeOffset + SystemClock.elapsedRealtime();
        } else {
            return System.currentTimeMillis();
        }
    }

}
