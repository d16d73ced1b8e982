/*
 * Plain stand-in for MobTech's DeviceHelper (com.mob.tools), which can't be had: the running
 * Application.
 */
package com.mob.tools.utils;

import android.app.Application;

public final class DeviceHelper {
    private DeviceHelper() {
    }

    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
