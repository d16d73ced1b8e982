/*
 * Stand-in for the BLE library com.vise.baseble (not served): the devices one scan found, by
 * address, the latest advert of each.
 */
package com.vise.baseble.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BluetoothLeDeviceStore {
    private final Map<String, BluetoothLeDevice> devices = new LinkedHashMap<>();

    public synchronized void addDevice(BluetoothLeDevice device) {
        devices.put(device.getAddress(), device);
    }

    public synchronized void clear() {
        devices.clear();
    }

    public synchronized List<BluetoothLeDevice> getDeviceList() {
        return new ArrayList<>(devices.values());
    }
}
