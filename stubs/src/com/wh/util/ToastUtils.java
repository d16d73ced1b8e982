/*
 * Stand-in for the maker's utility library (com.wh.util.ToastUtils): shows toasts from any thread,
 * in the text colour last set.
 */
package com.wh.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

public final class ToastUtils {
    private static int msgColor = 0xFEFFFFFF;

    private ToastUtils() {
    }

    public static void setMsgColor(int color) {
        msgColor = color;
    }

    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(int resId) {
        show(Utils.getApp().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showLong(int resId) {
        show(Utils.getApp().getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        final int color = msgColor;
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CharSequence shown = text;
                if (color != 0xFEFFFFFF && text != null) {
                    SpannableString span = new SpannableString(text);
                    span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shown = span;
                }
                Toast.makeText(Utils.getApp(), shown, duration).show();
            }
        });
    }
}
