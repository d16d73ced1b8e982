/*
 * Stand-in for the BLE library com.vise.baseble (not served): a GATT connection to one device;
 * writes go to the device's serial characteristic (service FFE0, characteristic FFE1).
 */
package com.vise.baseble.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.vise.baseble.model.BluetoothLeDevice;

import java.util.UUID;

public class DeviceMirror {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic characteristic;

    public DeviceMirror(Context context, BluetoothLeDevice device) {
        gatt = device.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
        });
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
    }

    public boolean writeData(byte[] data) {
        if (gatt == null) {
            return false;
        }
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    public void close() {
        if (gatt != null) {
            gatt.close();
        }
    }
}
