/*
 * Stand-in for the maker's utility library (com.wh.util.DeviceUtils): the WiFi MAC address.
 */
package com.wh.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The address the system reports, or "" when there is none. */
    public static String getMacAddress() {
        WifiManager wm = (WifiManager) Utils.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }
}
