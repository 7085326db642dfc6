/*
 * Unit tests of DateUtils' day, week and year buckets and its formatting, run with the default
 * time zone forced to GMT+8. Each test builds exact instants with at and compares them against a
 * fixed now, so no test depends on the real clock.
 */
package com.allaren.alchemy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The day buckets and texts StringUtils builds its time labels from (App runs in GMT+8). */
public class DateUtilsTest {

    private TimeZone saved;

    @Before
    public void setUp() {
        // The previous default is restored in tearDown so other tests in the JVM keep their zone.
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    /**
     * Months are given 1-based and shifted to Calendar's 0-based field. clear() zeroes seconds and
     * milliseconds, so millisecond comparisons are exact.
     */
    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar;
    }

    @Test
    public void dayBucketsFollowCalendarDaysNotElapsedHours() {
        // Wednesday 2026-12-16 00:10; 23:50 the evening before is "yesterday" though 20 minutes old.
        Calendar now = at(2026, 12, 16, 0, 10);
        assertTrue(DateUtils.isYesterday(at(2026, 12, 15, 23, 50), now));
        assertFalse(DateUtils.isSameDay(at(2026, 12, 15, 23, 50), now));
        assertTrue(DateUtils.isDayBeforeYesterday(at(2026, 12, 14, 0, 0), now));
        // Two calendar days back is not yesterday, even at 23:59.
        assertFalse(DateUtils.isYesterday(at(2026, 12, 14, 23, 59), now));
        // The day buckets cross a year boundary while isSameYear does not.
        assertTrue(DateUtils.isYesterday(at(2026, 12, 31, 12, 0), at(2027, 1, 1, 8, 0)));
        assertFalse(DateUtils.isSameYear(at(2026, 12, 31, 12, 0), at(2027, 1, 1, 8, 0)));
    }

    @Test
    public void weeksRunMondayToSunday() {
        Calendar sunday = at(2026, 12, 20, 22, 0);
        // Monday the 14th at 00:00 falls in the same week as Sunday the 20th. The 13th and the
        // 21st fall on either side of that week.
        assertTrue(DateUtils.isSameWeek(at(2026, 12, 14, 0, 0), sunday));
        assertFalse(DateUtils.isSameWeek(at(2026, 12, 13, 23, 59), sunday));
        assertFalse(DateUtils.isSameWeek(sunday, at(2026, 12, 21, 0, 0)));
    }

    @Test
    public void formatsInChineseAndDayStartIsMidnight() {
        long time = at(2026, 12, 16, 9, 5).getTimeInMillis();
        // H prints the hour 9 unpadded, while dd keeps 16 at two digits.
        assertEquals("12月16日 周三 · 9:05", DateUtils.formatDate(time, "M月dd日 E · H:mm"));
        assertEquals("2026年12月16日", DateUtils.formatDate(time, "yyyy年M月dd日"));
        // The day start is midnight of that day in GMT+8.
        assertEquals(at(2026, 12, 16, 0, 0).getTimeInMillis(), DateUtils.getDayStart(time).getTime());
    }
}
