package com.dallelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

class DateParseTest {
    @Test
    void parsesAListingDateWithoutAYear() {
        Date now = new Date();
        Date d = new Date(Date.parse("Dec 15 18:45"));
        assertEquals(11, d.getMonth());
        assertEquals(18, d.getHours());
        assertEquals(now.getYear() - (now.getMonth() < 11 ? 1 : 0), d.getYear());
    }
}
