/*
 * Stand-in for the maker's tool library (com.wh.tools.CheckUtils).
 */
package com.wh.tools;

import java.nio.charset.StandardCharsets;

public final class CheckUtils {
    private CheckUtils() {
    }

    /** True when the text holds a Chinese (CJK) character. */
    public static boolean isChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            if (script == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    /** The text decoded back from its UTF-8 bytes. */
    public static String toUtf8(String text) {
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
}
