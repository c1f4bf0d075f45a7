/*
 * Checks the expected results of a_2.a for longs outside and inside the int range, and for
 * comparing ints at their extremes.
 */
package com.google.common.c;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaturatedCastAndCompareTest {

    @Test
    public void clampsLongsToIntRangeAndComparesWithoutOverflow() {
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so the expected result is the bound
        // rather than the wrapped -1294967296.
        assertEquals(Integer.MAX_VALUE, a_2.a(3000000000L));
        assertEquals(Integer.MIN_VALUE, a_2.a(-3000000000L));
        assertEquals(42, a_2.a(42L));

        // In int arithmetic, Integer.MIN_VALUE - Integer.MAX_VALUE wraps to 1, so the expected -1
        // rules out comparing by subtraction.
        assertEquals(-1, a_2.a(Integer.MIN_VALUE, Integer.MAX_VALUE));
        assertEquals(1, a_2.a(Integer.MAX_VALUE, Integer.MIN_VALUE));
        assertEquals(0, a_2.a(7, 7));
    }
}
