/*
 * Checks NumberUtils' string arithmetic: null, empty or non-numeric operands count as zero, and
 * division rounds after each divisor.
 */
package com.tortarel.jht.basemodule.utils.kotlin;

import static org.junit.Assert.assertEquals;

import java.math.RoundingMode;

import org.junit.Test;

public class NumberUtilsTest {

    @Test
    public void missingOrBadNumbersCountAsZero() {
        assertEquals("3", NumberUtils.sub("5", null, "2"));
        assertEquals("1.5", NumberUtils.add("abc", "1.5", ""));
        assertEquals(0, NumberUtils.compareTo("1.0", "1"));
        assertEquals("3.375", NumberUtils.mul("1.5", "2.25"));
    }

    @Test
    public void divisionRoundsAfterEachDivisorAndTreatsZeroAsOne() {
        // 10 / 3 rounds to 3.33, then 3.33 / 3 rounds to 1.11; a zero divisor leaves 10.00, and a
        // scale of -1 still gives two decimals.
        assertEquals("1.11", NumberUtils.div("10", 2, RoundingMode.HALF_UP, "3", "3"));
        assertEquals("10.00", NumberUtils.div("10", 2, RoundingMode.HALF_UP, "0.00"));
        assertEquals("3.33", NumberUtils.div("10", -1, RoundingMode.HALF_UP, "3"));
    }
}
