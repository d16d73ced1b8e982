/*
 * Stand-in for the maker's utility library (com.wh.util), which can't be had: finds the running
 * Application, as the library does, for the static helpers beside it.
 */
package com.wh.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

final class Utils {
    private static Application app;
    /** Activities started and not yet destroyed, the top one last; filled once the app is known. */
    static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();
    static Activity resumed;

    private Utils() {
    }

    /** The running Application; a new one (a restarted process) starts a new activity record. */
    static synchronized Application getApp() {
        Application current;
        try {
            current = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (current != app) {
            app = current;
            ACTIVITIES.clear();
            resumed = null;
            if (app != null) {
                app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity a, Bundle b) {
                        ACTIVITIES.remove(a);
                        ACTIVITIES.addLast(a);
                    }
                    public void onActivityStarted(Activity a) {
                    }
                    public void onActivityResumed(Activity a) {
                        ACTIVITIES.remove(a);
                        ACTIVITIES.addLast(a);
                        resumed = a;
                    }
                    public void onActivityPaused(Activity a) {
                        if (resumed == a) {
                            resumed = null;
                        }
                    }
                    public void onActivityStopped(Activity a) {
                    }
                    public void onActivitySaveInstanceState(Activity a, Bundle b) {
                    }
                    public void onActivityDestroyed(Activity a) {
                        ACTIVITIES.remove(a);
                    }
                });
            }
        }
        return app;
    }

    static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
