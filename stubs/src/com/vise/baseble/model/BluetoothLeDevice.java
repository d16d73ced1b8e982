/*
 * Stand-in for the BLE library com.vise.baseble (not served): a device seen by a scan, with its
 * advert bytes.
 */
package com.vise.baseble.model;

import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private final String name;
    private final int rssi;
    private final byte[] scanRecord;

    public BluetoothLeDevice(BluetoothDevice device, String name, int rssi, byte[] scanRecord) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
