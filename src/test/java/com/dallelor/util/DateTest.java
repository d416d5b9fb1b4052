/*
 * Checks Date against fixed instants: field getters, setters that carry overflow into larger
 * fields, toString and toGMTString, and Date.parse over the forms it reads and rejects. Date
 * follows the JVM's default zone, so each test runs in GMT. The previous default is restored
 * afterwards so other tests are not affected.
 */
package com.dallelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 29 and 30: the library's own Date and Date.parse. */
class DateTest {
    /**
     * 13:30 GMT on 12 August 1995 in milliseconds since the epoch, the reference from which every
     * expected value is derived.
     */
    static final long AUG_12_1995_1330_GMT = 808234200000L;
    static final long HOUR = 3600000L;
    private TimeZone zone;

    @BeforeEach
    void gmt() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
    }

    @AfterEach
    void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    void fieldsFormatsAndComparison() {
        // Years count from 1900 and months from 0, so 95 and 7 mean August 1995.
        Date d = new Date(95, 7, 12, 13, 30, 0);
        assertEquals(AUG_12_1995_1330_GMT, d.getTime());
        assertEquals(AUG_12_1995_1330_GMT, Date.UTC(95, 7, 12, 13, 30, 0));
        assertEquals(95, d.getYear());
        assertEquals(7, d.getMonth());
        assertEquals(12, d.getDate());
        // 6 is Saturday, with Sunday counted as 0.
        assertEquals(6, d.getDay());
        assertEquals(13, d.getHours());
        assertEquals(30, d.getMinutes());
        assertEquals(0, d.getTimezoneOffset());
        assertEquals("Sat Aug 12 13:30:00 GMT 1995", d.toString());
        assertEquals("12 Aug 1995 13:30:00 GMT", d.toGMTString());
        assertEquals(new Date(95, 7, 12).getTime(), new Date(95, 7, 12, 0, 0).getTime());

        Date same = new Date(AUG_12_1995_1330_GMT), later = new Date(AUG_12_1995_1330_GMT + 1);
        assertTrue(d.equals(same) && d.hashCode() == same.hashCode());
        assertTrue(d.before(later) && later.after(d));
        assertFalse(d.equals(later) || d.after(later));

        // Day 32 of August carries into 1 September.
        d.setDate(32);
        assertEquals(8, d.getMonth());
        assertEquals(1, d.getDate());
        // From 1 Sep 1995 13:30, month 12 becomes January 1996, hour 25 becomes 01:00 on 2
        // January, and minute 61 becomes 02:01, giving the string below.
        d.setMonth(12);
        d.setHours(25);
        d.setMinutes(61);
        d.setSeconds(5);
        assertEquals("Tue Jan 02 02:01:05 GMT 1996", d.toString());
        d.setYear(100);
        assertEquals(100, d.getYear());
        // 30 Dec 2019 with day 33 becomes 2 Jan 2020 once getTime normalizes it. Month 14, counted
        // from 2020, is then March 2021.
        d = new Date(119, 11, 30, 18, 40, 10);
        d.setDate(33);
        d.getTime();
        d.setMonth(14);
        assertEquals("2 Mar 2021 18:40:10 GMT", d.toGMTString());

        // New York keeps daylight time in August, four hours behind GMT, so 13:30 local is 17:30
        // GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Date summer = new Date(95, 7, 12, 13, 30, 0);
        assertEquals(240, summer.getTimezoneOffset());
        assertEquals("Sat Aug 12 13:30:00 EDT 1995", summer.toString());
        assertEquals("12 Aug 1995 17:30:00 GMT", summer.toGMTString());
    }

    @Test
    void parsesTheFormsItsCodeHandles() {
        assertEquals(AUG_12_1995_1330_GMT, Date.parse("Sat Aug 12 13:30:00 GMT 1995"));
        // A trailing parenthesized comment is skipped.
        assertEquals(AUG_12_1995_1330_GMT, new Date("Sat Aug 12 13:30:00 GMT 1995 (a comment)").getTime());
        // The zone is removed to reach GMT: 13:30 at -0500 is 18:30 GMT, five hours after the
        // reference.
        assertEquals(AUG_12_1995_1330_GMT + 5 * HOUR, Date.parse("Aug 12 1995 13:30:00 -0500"));
        assertEquals(AUG_12_1995_1330_GMT + 5 * HOUR, Date.parse("Aug 12 1995 1:30 PM EST"));
        assertEquals(AUG_12_1995_1330_GMT + 4 * HOUR, Date.parse("Aug 12 1995 1:30 PM EDT"));
        assertEquals(AUG_12_1995_1330_GMT + 6 * HOUR, Date.parse("Aug 12 1995 13:30 CST"));
        assertEquals(AUG_12_1995_1330_GMT + 7 * HOUR, Date.parse("Aug 12 1995 13:30 PDT"));
        // With no zone the default GMT applies: 7:45 PM is 19:45, six hours fifteen minutes after
        // 13:30.
        assertEquals(AUG_12_1995_1330_GMT + 6 * HOUR + 15 * 60000, Date.parse("08-12-95 07:45PM"));
        // 12:05 AM is 00:05, 13 hours 25 minutes before 13:30.
        assertEquals(AUG_12_1995_1330_GMT - 13 * HOUR - 25 * 60000, Date.parse("08-12-95 12:05AM"));
        // A date alone means midnight, 13.5 hours before the reference.
        assertEquals(AUG_12_1995_1330_GMT - 13 * HOUR - 30 * 60000, Date.parse("8/12/95"));
        assertEquals(AUG_12_1995_1330_GMT + 123, Date.parse("Aug 12 1995 13:30:00.123"));

        Date now = new Date();
        // With no year given, the expected year is the current one when the test runs in December
        // and the year before otherwise.
        Date d = new Date(Date.parse("Dec 15 18:45"));
        assertEquals(11, d.getMonth());
        assertEquals(18, d.getHours());
        assertEquals(now.getYear() - (now.getMonth() < 11 ? 1 : 0), d.getYear());
    }

    @Test
    void rejectsWhatItCannotRead() {
        // Each malformed input throws IllegalArgumentException with its own message; an unknown
        // word is reported in upper case.
        assertEquals("bad paren grouping", assertThrows(IllegalArgumentException.class, () -> Date.parse("Aug 12 (1995")).getMessage());
        assertEquals("illegal characters", assertThrows(IllegalArgumentException.class, () -> Date.parse("Aug 12 1995 #")).getMessage());
        assertEquals("9 FOO", assertThrows(IllegalArgumentException.class, () -> Date.parse("Aug 12 1995 foo")).getMessage());
        // A month and year without a day cannot be read.
        assertEquals("cannot interpret date", assertThrows(IllegalArgumentException.class, () -> Date.parse("Aug 1995")).getMessage());
    }
}
