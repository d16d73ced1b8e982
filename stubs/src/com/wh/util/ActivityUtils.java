/*
 * Stand-in for the maker's utility library (com.wh.util.ActivityUtils): the app's top activity
 * and whether an activity is declared.
 */
package com.wh.util;

import android.app.Activity;
import android.content.Intent;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static Activity getTopActivity() {
        Utils.getApp();
        return Utils.ACTIVITIES.isEmpty() ? null : Utils.ACTIVITIES.getLast();
    }

    public static boolean isActivityExists(String pkg, String cls) {
        Intent intent = new Intent().setClassName(pkg, cls);
        return Utils.getApp().getPackageManager().resolveActivity(intent, 0) != null;
    }
}
