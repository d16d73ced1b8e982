/*
 * Stand-in for the BLE library com.vise.baseble (not served): turns Android's scan results into
 * BluetoothLeDevice reports for the listener.
 */
package com.vise.baseble.callback.scan;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.vise.baseble.ViseBle;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;

import java.util.List;

public class ScanCallback {
    private final IScanCallback listener;
    private final BluetoothLeDeviceStore store = new BluetoothLeDeviceStore();

    private final android.bluetooth.le.ScanCallback leCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            String name = record != null && record.getDeviceName() != null ? record.getDeviceName() : result.getDevice().getName();
            BluetoothLeDevice device = new BluetoothLeDevice(result.getDevice(), name, result.getRssi(),
                    record != null ? record.getBytes() : new byte[0]);
            store.addDevice(device);
            listener.onDeviceFound(device);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult r : results) {
                onScanResult(0, r);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            listener.onScanTimeout();
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            ViseBle.getInstance().stopScan(ScanCallback.this);
            listener.onScanFinish(store);
        }
    };

    public ScanCallback(IScanCallback listener) {
        this.listener = listener;
    }

    public IScanCallback getScanListener() {
        return listener;
    }

    public BluetoothLeDeviceStore getBluetoothLeDeviceStore() {
        return store;
    }

    public android.bluetooth.le.ScanCallback getLeCallback() {
        return leCallback;
    }

    public Runnable getTimeoutRunnable() {
        return timeout;
    }
}
