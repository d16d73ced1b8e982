/*
 * Stand-in for the maker's utility library (com.wh.util.TimeUtils): times as
 * "yyyy-MM-dd HH:mm:ss" text and spans between two times.
 */
package com.wh.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private TimeUtils() {
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    public static String getNowString() {
        return format().format(new Date());
    }

    public static long getNowMills() {
        return System.currentTimeMillis();
    }

    /** -1 when the text is not a time in that format. */
    public static long string2Millis(String time) {
        try {
            return format().parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** (millis1 - millis2) counted in units of unitMillis, e.g. 60000 for minutes. */
    public static long getTimeSpan(long millis1, long millis2, int unitMillis) {
        return (millis1 - millis2) / unitMillis;
    }
}
