/*
 * Stand-in for the maker's utility library (com.wh.util.ConvertUtils).
 */
package com.wh.util;

public final class ConvertUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ConvertUtils() {
    }

    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    public static int dp2px(float dp) {
        return (int) (dp * Utils.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }
}
