/*
 * Stand-in for the maker's tool library (com.wh.tools.ConvertUtils).
 */
package com.wh.tools;

public final class ConvertUtils {
    private ConvertUtils() {
    }

    /** Writes value as 4 bytes, least significant first, at dest[offset..offset+3]. */
    public static void intToByte(int value, byte[] dest, int offset) {
        for (int i = 0; i < 4; i++) {
            dest[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
