/*
 * Stand-in for the maker's utility library (com.wh.util.AppUtils): restarts the app from its
 * launcher activity and tells whether one of its activities is in front.
 */
package com.wh.util;

import android.app.Application;
import android.content.Intent;

public final class AppUtils {
    private AppUtils() {
    }

    public static void relaunchApp() {
        Application app = Utils.getApp();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }

    public static boolean isAppForeground() {
        Utils.getApp();
        return Utils.resumed != null;
    }
}
