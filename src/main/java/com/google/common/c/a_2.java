/*
 * Static numeric helpers: a character-to-digit lookup table built once at class load, a
 * long-to-int conversion that clamps instead of wrapping, and a three-way int comparison.
 */
package com.google.common.c;

import java.util.Arrays;

public final class a_2 {

    // maps an ASCII character to its digit value, -1 where it is no digit
    private static final byte[] a;

    static {
        a = new byte[128];
        Arrays.fill(a, (byte) -1);
        // Digits map to 0 to 9, and letters of either case map to 10 and up, so one table serves
        // any radix up to 36.
        for (int i = 0; i <= 9; ++i) {
            a['0' + i] = (byte) i;
        }
        for (int i = 0; i <= 26; ++i) {
            a['A' + i] = (byte) (i + 10);
            a['a' + i] = (byte) (i + 10);
        }
    }

    /**
     * Example: 3000000000L is above Integer.MAX_VALUE, so it returns Integer.MAX_VALUE rather than
     * a wrapped negative value.
     */
    public static int a(long value) {
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    public static int a(int a, int b) {
        return (a < b) ? -1 : ((a > b) ? 1 : 0);
    }
}
