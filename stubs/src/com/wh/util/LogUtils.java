/*
 * Stand-in for the maker's utility library (com.wh.util.LogUtils): logs one string, a tag and a
 * message, or a tag with a format and its arguments.
 */
package com.wh.util;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void d(Object... contents) {
        Log.d(tag(contents), message(contents));
    }

    public static void e(Object... contents) {
        Log.e(tag(contents), message(contents));
    }

    private static String tag(Object[] contents) {
        return contents.length > 1 ? String.valueOf(contents[0]) : TAG;
    }

    private static String message(Object[] contents) {
        if (contents.length == 0) {
            return "";
        }
        if (contents.length == 1) {
            return String.valueOf(contents[0]);
        }
        if (contents.length == 2) {
            return String.valueOf(contents[1]);
        }
        Object[] args = new Object[contents.length - 2];
        System.arraycopy(contents, 2, args, 0, args.length);
        return String.format(String.valueOf(contents[1]), args);
    }
}
