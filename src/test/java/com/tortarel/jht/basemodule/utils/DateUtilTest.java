/*
 * Checks DateUtil's day, month and duration arithmetic on fixed date strings, including a leap
 * February and a change of year.
 */
package com.tortarel.jht.basemodule.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void dayRangesCountBothEnds() {
        assertEquals(1, DateUtil.getDiscrepantDays("2024-03-01", "2024-03-01"));
        // February 2024 has 29 days, so its 29 days plus March 1 and 2 make 31 with both ends
        // counted.
        assertEquals(31, DateUtil.getDiscrepantDays("2024-02-01", "2024-03-02"));
        assertTrue(DateUtil.compareDate("2024-03-01", "2024-03-01"));
        assertFalse(DateUtil.compareDate("2024-02-29", "2024-03-01"));
    }

    @Test
    public void monthsAcrossAYear() throws Exception {
        // November 2024 to February 2025 is (2025 - 2024) × 12 + 2 - 11 = 3 months.
        // getMonthBetween lists both ends, giving three entries.
        assertEquals(3, DateUtil.monthDiff("2024-11", "2025-02"));
        assertEquals(Arrays.asList("2024-11", "2024-12", "2025-01"), DateUtil.getMonthBetween("2024-11", "2025-01"));
        assertEquals(29, DateUtil.getLastDayOfMonth(2024, 2));
    }

    @Test
    public void durationsAreSplitIntoDaysHoursMinutesSeconds() {
        assertEquals("01 天 01 小时 01 分 01 秒",
                DateUtil.subDateString(DateUtil.YMDHMS, "2024-01-01 00:00:00", "2024-01-02 01:01:01"));
        assertEquals("-1", DateUtil.subDateString(DateUtil.YMDHMS, "2024-01-02 00:00:00", "2024-01-01 00:00:00"));
    }
}
