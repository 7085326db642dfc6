package com.allaren.alchemy.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day arithmetic on Calendars in the default time zone (App sets GMT+8) and Chinese date text.
 * A week starts on Monday.
 */
public class DateUtils {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * The device's current time in milliseconds.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * timestamp formatted with pattern, weekday and month names in Chinese ("E" gives "周一").
     */
    public static String formatDate(long timestamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timestamp));
    }

    /**
     * Midnight starting the day that holds timestamp.
     */
    public static Date getDayStart(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return dayStart(calendar).getTime();
    }

    public static boolean isSameYear(Calendar one, Calendar two) {
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR);
    }

    public static boolean isSameDay(Calendar one, Calendar two) {
        return daysBefore(one, two) == 0;
    }

    /**
     * one falls on the day before two.
     */
    public static boolean isYesterday(Calendar one, Calendar two) {
        return daysBefore(one, two) == 1;
    }

    /**
     * one falls two days before two.
     */
    public static boolean isDayBeforeYesterday(Calendar one, Calendar two) {
        return daysBefore(one, two) == 2;
    }

    /**
     * one and two fall in the same Monday-to-Sunday week.
     */
    public static boolean isSameWeek(Calendar one, Calendar two) {
        return weekStart(one) == weekStart(two);
    }

    /**
     * Whole calendar days from one's day to two's day; DST-safe through rounding.
     */
    private static long daysBefore(Calendar one, Calendar two) {
        return Math.round((dayStart(two).getTimeInMillis() - dayStart(one).getTimeInMillis()) / (double) DAY);
    }

    private static long weekStart(Calendar calendar) {
        Calendar start = dayStart(calendar);
        // Calendar.MONDAY is 2, SUNDAY is 1: Monday gives 0 days back, Sunday 6.
        int back = (start.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        start.add(Calendar.DAY_OF_MONTH, -back);
        return start.getTimeInMillis();
    }

    private static Calendar dayStart(Calendar calendar) {
        Calendar start = (Calendar) calendar.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }
}
