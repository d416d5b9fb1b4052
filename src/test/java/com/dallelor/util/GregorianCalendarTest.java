/*
 * Checks GregorianCalendar: field reading, limits, equality, and add and roll arithmetic. Most
 * cases use the gmt helper, so results do not depend on the machine's zone. show renders year,
 * 1-based month, day and hour of day, which most assertions compare. The New York cases pass the
 * zone explicitly or set it and restore the default in a finally block.
 */
package com.dallelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** Job 31: the library's own GregorianCalendar, in GMT. */
class GregorianCalendarTest {
    /**
     * Starting from instant 0 leaves milliseconds at 0, since set with six values does not touch
     * them, so getTimeInMillis gives whole-second results.
     */
    static GregorianCalendar gmt(int y, int m, int d, int h, int min) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"), 0);
        c.set(y, m, d, h, min, 0);
        return c;
    }

    static String show(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE) + " " + c.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    void timeFieldsAndLimits() {
        GregorianCalendar c = gmt(1995, 7, 12, 13, 30);
        // The same instant as the reference in DateTest.
        assertEquals(808234200000L, c.getTimeInMillis());
        assertEquals(Calendar.PM, c.get(Calendar.AM_PM));
        // HOUR is the 12-hour field, so 13:30 reads as 1 PM.
        assertEquals(1, c.get(Calendar.HOUR));
        // Saturday, with Sunday counted as 1.
        assertEquals(7, c.get(Calendar.DAY_OF_WEEK));
        // January to July make 212 days in 1995; adding 12 gives 224.
        assertEquals(224, c.get(Calendar.DAY_OF_YEAR));
        GregorianCalendar local = new GregorianCalendar(1995, 7, 12, 13, 30, 15);
        assertEquals(15, local.get(Calendar.SECOND));
        assertEquals(13, local.get(Calendar.HOUR_OF_DAY));
        assertEquals(12, new GregorianCalendar(1995, 7, 12).get(Calendar.DATE));
        GregorianCalendar cleared = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // After clear, unset fields fall to their lowest values. So the date is the 1st, and HOUR
        // 9 with AM_PM still AM means 09:00.
        cleared.clear();
        cleared.set(Calendar.YEAR, 2024);
        cleared.set(Calendar.MONTH, 1);
        cleared.set(Calendar.HOUR, 9);
        assertEquals("2024-2-1 9", show(cleared));

        assertEquals(1, c.getMinimum(Calendar.DATE));
        assertEquals(1, c.getGreatestMinimum(Calendar.DATE));
        // The least maximum of DATE is 28, from February, and ZONE_OFFSET may go down to minus
        // twelve hours in milliseconds.
        assertEquals(28, c.getLeastMaximum(Calendar.DATE));
        assertEquals(31, c.getMaximum(Calendar.DATE));
        assertEquals(0, c.getMinimum(Calendar.MONTH));
        assertEquals(11, c.getMaximum(Calendar.MONTH));
        assertEquals(-1, c.getMinimum(Calendar.DAY_OF_WEEK_IN_MONTH));
        assertEquals(-43200000, c.getMinimum(Calendar.ZONE_OFFSET));
    }

    @Test
    void comparesByInstantAndZone() {
        GregorianCalendar a = new GregorianCalendar(808234200000L), b = new GregorianCalendar(808234200000L);
        GregorianCalendar later = new GregorianCalendar(808234200001L);
        // Equal instants in the same default zone compare equal with equal hashes. A non-calendar
        // argument is never equal, before or after.
        assertTrue(a.equals(b) && a.hashCode() == b.hashCode());
        assertFalse(a.equals(later) || a.equals("x"));
        assertTrue(a.before(later) && later.after(a));
        assertFalse(a.after(later) || a.before("x"));

        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            GregorianCalendar millis = new GregorianCalendar(new GregorianCalendar(2021, 3, 11, 5, 6, 7).getTimeInMillis());
            GregorianCalendar fields = new GregorianCalendar(2021, 3, 11, 5, 6, 7);
            // A calendar built from millis and one built from the same local fields are equal both
            // ways.
            assertTrue(fields.equals(millis) && millis.equals(fields));
            millis.set(Calendar.DATE, 12);
            // getTimeInMillis recomputes the instant after the set.
            millis.getTimeInMillis();
            assertFalse(fields.equals(millis));
            // No recompute is called after this set, yet equals sees the restored date.
            millis.set(Calendar.DATE, 11);
            assertTrue(millis.equals(fields));
            // The same instant in GMT compares unequal, so the zone is part of equality.
            assertFalse(millis.equals(new GregorianCalendar(TimeZone.getTimeZone("GMT"), fields.getTimeInMillis())));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void addCarriesIntoLargerFields() {
        GregorianCalendar c = gmt(1995, 0, 31, 23, 0);
        // One day after 31 January 23:00 carries into February.
        c.add(Calendar.DATE, 1);
        assertEquals("1995-2-1 23", show(c));
        c.add(Calendar.HOUR_OF_DAY, 2);
        assertEquals("1995-2-2 1", show(c));
        // Three hours reach 04:00 on 2 February; one day of week then gives the 3rd, and one week
        // the 10th.
        c.add(Calendar.HOUR, 3);
        c.add(Calendar.DAY_OF_WEEK, 1);
        c.add(Calendar.WEEK_OF_YEAR, 1);
        assertEquals("1995-2-10 4", show(c));
        c.add(Calendar.MONTH, 10);
        assertEquals("1995-12-10 4", show(c));
        // Three months from December carry into March of the next year.
        c.add(Calendar.MONTH, 3);
        assertEquals("1996-3-10 4", show(c));
        c.add(Calendar.YEAR, -1);
        assertEquals("1995-3-10 4", show(c));

        c = gmt(2024, 0, 31, 12, 0);
        // 31 January plus a month clamps to 29 February in leap year 2024. A year later it clamps
        // to the 28th, and 2023 gives the 28th directly.
        c.add(Calendar.MONTH, 1);
        assertEquals("2024-2-29 12", show(c));
        c.add(Calendar.YEAR, 1);
        assertEquals("2025-2-28 12", show(c));
        c = gmt(2023, 0, 31, 12, 0);
        c.add(Calendar.MONTH, 1);
        assertEquals("2023-2-28 12", show(c));
    }

    @Test
    void addOfTimeFieldsIsElapsedTimeAcrossAClockChange() {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"), 0);
        // In New York on 5 November 2023, clocks go back at 02:00 daylight time to 01:00 standard
        // time.
        c.set(2023, 10, 5, 0, 30, 0);
        // An hour from 00:30 gives 01:30, still daylight time.
        c.add(Calendar.HOUR_OF_DAY, 1);
        assertEquals("2023-11-5 1", show(c));
        assertEquals(3600000, c.get(Calendar.DST_OFFSET));
        // Adding 45 minutes of elapsed time from 01:30 daylight time reaches 01:15 standard time.
        // So the hour stays 1 and the daylight offset drops to 0.
        c.add(Calendar.MINUTE, 45);
        assertEquals("2023-11-5 1", show(c));
        assertEquals(15, c.get(Calendar.MINUTE));
        assertEquals(0, c.get(Calendar.DST_OFFSET));
    }

    @Test
    void rollStaysWithinItsField() {
        GregorianCalendar c = gmt(1995, 11, 31, 23, 0);
        // Rolling changes only the named field: December wraps to January in the same year, and
        // hour 23 wraps to 0 on the same day.
        c.roll(Calendar.MONTH, true);
        assertEquals("1995-1-31 23", show(c));
        c.roll(Calendar.HOUR_OF_DAY, true);
        assertEquals("1995-1-31 0", show(c));
        c.roll(Calendar.MONTH, false);
        assertEquals("1995-12-31 0", show(c));
        // Day 31 rolls up to 1 within December.
        c.roll(Calendar.DATE, true);
        assertEquals("1995-12-1 0", show(c));
        GregorianCalendar feb = gmt(1996, 1, 1, 10, 0);
        // 1 February 1996 rolls down to the 29th, since 1996 is a leap year.
        feb.roll(Calendar.DATE, false);
        assertEquals("1996-2-29 10", show(feb));
        feb.roll(Calendar.DATE, true);
        assertEquals("1996-2-1 10", show(feb));

        GregorianCalendar end = gmt(2023, 2, 31, 12, 0);
        // Rolling the month keeps the year but clamps the day. 31 March goes to 30 April rolling
        // up and to 28 February rolling down. 31 January 2024 goes to 29 February, and a year roll
        // then gives 28 February 2025.
        end.roll(Calendar.MONTH, true);
        assertEquals("2023-4-30 12", show(end));
        end = gmt(2023, 2, 31, 12, 0);
        end.roll(Calendar.MONTH, false);
        assertEquals("2023-2-28 12", show(end));
        end = gmt(2024, 0, 31, 12, 0);
        end.roll(Calendar.MONTH, true);
        assertEquals("2024-2-29 12", show(end));
        end.roll(Calendar.YEAR, true);
        assertEquals("2025-2-28 12", show(end));
    }

    @Test
    void rollOfDayAndWeekFieldsWrapsWithinTheirWeekMonthOrYear() {
        // 17 June 2023 is a Saturday. Rolling day of week up wraps to Sunday the 11th of the same
        // week, and rolling down returns to Saturday.
        GregorianCalendar c = gmt(2023, 5, 17, 12, 0);
        c.roll(Calendar.DAY_OF_WEEK, true);
        assertEquals("2023-6-11 12", show(c));
        c.roll(Calendar.DAY_OF_WEEK, false);
        assertEquals("2023-6-17 12", show(c));
        c.roll(Calendar.WEEK_OF_MONTH, true);
        assertEquals("2023-6-24 12", show(c));
        // From the 24th, the week-of-month roll wraps to the first week and keeps Saturday: the
        // 3rd.
        c.roll(Calendar.WEEK_OF_MONTH, true);
        assertEquals("2023-6-3 12", show(c));
        c = gmt(2023, 11, 31, 12, 0);
        // Day of year rolls from 31 December to 1 January of the same year. Rolling that week back
        // wraps to the year's last week, landing on Sunday 31 December.
        c.roll(Calendar.DAY_OF_YEAR, true);
        assertEquals("2023-1-1 12", show(c));
        c.roll(Calendar.WEEK_OF_YEAR, false);
        assertEquals("2023-12-31 12", show(c));
    }
}
