package com.belrivia.bt;

import java.util.Locale;

public class ConvertData {
    /** Upper-case hex of the bytes, separated by spaces when withSpace; "" for null. */
    public static String bytesToHexString(byte[] bytes, boolean withSpace) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Spaces go only between bytes, never leading or trailing; for example, {0x0A, 0xFF}
            // gives "0A FF".
            if (withSpace && sb.length() > 0) {
                sb.append(' ');
            }
            // The & 0xFF turns negative bytes into two digits, so (byte) 0xFF gives "FF".
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
