/*
 * Checks CommonUtils' date helpers and amount formatting against fixed inputs under Robolectric.
 */
package com.dallatro.androidtounity.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The date rules TimerPush's tick rests on, and the amount texts Unity asks for. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void weekdaysRunFromMondayOneToSundaySeven() {
        // 2026-12-14 is a Monday: TimerPush counts 1..5 as workdays and 6, 7 as the weekend
        assertEquals(1, CommonUtils.getWeekToInt("2026-12-14"));
        assertEquals(5, CommonUtils.getWeekToInt("2026-12-18"));
        assertEquals(6, CommonUtils.getWeekToInt("2026-12-19"));
        assertEquals(7, CommonUtils.getWeekToInt("2026-12-20"));
    }

    @Test
    public void everyDayHasItsOwnDayNumber() {
        // Different dates get different numbers, including the same month and day in different
        // years, and getDaysByNow equals the number for today's short date string.
        assertNotEquals(CommonUtils.getDaysByYear("2026-01-13"), CommonUtils.getDaysByYear("2026-02-01"));
        assertNotEquals(CommonUtils.getDaysByYear("2026-03-05"), CommonUtils.getDaysByYear("2027-03-05"));
        assertEquals(CommonUtils.getDaysByYear(CommonUtils.getStringDateShort()), CommonUtils.getDaysByNow());
    }

    @Test
    public void dueTimesCompareStrictlyLater() {
        // compareDateShort is true only when the first time is strictly later; equal times give
        // false.
        assertTrue(CommonUtils.compareDateShort("08:00:01", "08:00:00"));
        assertFalse(CommonUtils.compareDateShort("08:00:00", "08:00:00"));
        assertTrue(CommonUtils.compareDateLong("2026-12-16 00:00:00", "2026-12-15 23:59:59"));
        // An unparsable time gives false instead of an exception.
        assertFalse(CommonUtils.compareDateLong("not a time", "2026-12-15 23:59:59"));
    }

    @Test
    public void amountsKeepTheirCents() {
        // 150 cents become 1.50 with a currency sign; changeF2Yu does the same for a string
        // without the sign, and getCions returns 12 as given.
        assertEquals("¥1.50", CommonUtils.changeF2Y(150));
        assertEquals("0.50", CommonUtils.changeF2Yu("50"));
        assertEquals("12", CommonUtils.getCions("12"));
    }

    @Test
    public void aTimeInMillisecondsShowsItsTimeOfDay() {
        // The time is built in the default time zone, so the check holds only if
        // getTimeShortByTime formats in that same zone.
        long time = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 9, 5, 30).getTimeInMillis();
        assertEquals("09:05:30", CommonUtils.getTimeShortByTime(String.valueOf(time)));
    }
}
