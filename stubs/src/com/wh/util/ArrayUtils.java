/*
 * Stand-in for the maker's utility library (com.wh.util.ArrayUtils).
 */
package com.wh.util;

import java.util.Arrays;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** The bytes from begin up to, not including, end; null for a null array. */
    public static byte[] subArray(byte[] array, int begin, int end) {
        if (array == null) {
            return null;
        }
        begin = Math.max(begin, 0);
        end = Math.min(end, array.length);
        return end <= begin ? new byte[0] : Arrays.copyOfRange(array, begin, end);
    }

    public static boolean equals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
