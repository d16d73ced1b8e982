/*
 * Stand-in for the maker's network library (com.wh.net.WifiAdmin): scans and joins WiFi networks
 * through the system's WifiManager.
 */
package com.wh.net;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiAdmin {
    public enum WifiCipherType {
        WIFI_CIPHER_WEP, WIFI_CIPHER_WPA, WIFI_CIPHER_OPEN
    }

    private final WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        List<ScanResult> results = wifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /** The SSIDs found, each once, in scan order, without empty names. */
    public static ArrayList<String> getSsidList(List<ScanResult> results) {
        ArrayList<String> ssids = new ArrayList<>();
        if (results != null) {
            for (ScanResult r : results) {
                if (r.SSID != null && !r.SSID.isEmpty() && !ssids.contains(r.SSID)) {
                    ssids.add(r.SSID);
                }
            }
        }
        return ssids;
    }

    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /** The connected network's SSID as the system reports it (in quotes), or "NULL". */
    public String getSSID() {
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        return ssid == null || ssid.isEmpty() || WifiManager.UNKNOWN_SSID.equals(ssid) ? "NULL" : ssid;
    }

    /** The connected network's SSID without quotes, or "" when none. */
    public String getWifiConnectedSsid() {
        String ssid = getSSID();
        if ("NULL".equals(ssid)) {
            return "";
        }
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    public WifiCipherType getWifiCipherType(String ssid) {
        for (ScanResult r : getWifiList()) {
            if (r.SSID != null && r.SSID.equals(ssid) && r.capabilities != null) {
                if (r.capabilities.contains("WEP")) {
                    return WifiCipherType.WIFI_CIPHER_WEP;
                }
                if (r.capabilities.contains("WPA") || r.capabilities.contains("PSK") || r.capabilities.contains("SAE")) {
                    return WifiCipherType.WIFI_CIPHER_WPA;
                }
            }
        }
        return WifiCipherType.WIFI_CIPHER_OPEN;
    }

    /**
     * Joins the network: 1 when the system took it, -1 when it refused it, -2 when WiFi can't be
     * turned on. An SSID already in quotes is kept as it is.
     */
    public int connect(String ssid, WifiCipherType type, String password) throws InterruptedException {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            for (int i = 0; i < 20 && !wifiManager.isWifiEnabled(); i++) {
                Thread.sleep(100);
            }
            if (!wifiManager.isWifiEnabled()) {
                return -2;
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid.startsWith("\"") ? ssid : "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFI_CIPHER_WPA) {
            config.preSharedKey = "\"" + password + "\"";
        } else if (type == WifiCipherType.WIFI_CIPHER_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = wifiManager.addNetwork(config);
        if (netId == -1) {
            return -1;
        }
        return wifiManager.enableNetwork(netId, true) ? 1 : -1;
    }
}
