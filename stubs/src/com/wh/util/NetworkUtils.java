/*
 * Stand-in for the maker's utility library (com.wh.util.NetworkUtils): network state from the
 * system's ConnectivityManager and WifiManager.
 */
package com.wh.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    private static NetworkInfo active() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = active();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean getWifiEnabled() {
        WifiManager wm = (WifiManager) Utils.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    public static void openWirelessSettings() {
        Utils.getApp().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
