/*
 * Stand-in for the maker's network library (com.wh.net.NetTools).
 */
package com.wh.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class NetTools {
    private NetTools() {
    }

    /** True when the phone's WiFi link is on the 5 GHz band. */
    public static boolean isWifi5G(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info != null && info.getFrequency() > 4900 && info.getFrequency() < 5900;
    }
}
