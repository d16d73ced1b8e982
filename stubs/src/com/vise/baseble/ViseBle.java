/*
 * Stand-in for the BLE library com.vise.baseble (not served): scanning, advertising and GATT
 * writes over Android's own BLE API (BluetoothLeScanner, BluetoothLeAdvertiser, BluetoothGatt).
 */
package com.vise.baseble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.HashMap;
import java.util.Map;

public class ViseBle {
    /** Manufacturer id under which advertised bytes are sent. */
    public static final int ADVERTISE_MANUFACTURER_ID = 0x4E4C;

    private static final BleConfig CONFIG = new BleConfig();
    private static ViseBle instance;

    private Context context;
    private BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, DeviceMirror> mirrors = new HashMap<>();
    private AdvertiseCallback advertiseCallback;

    public static BleConfig config() {
        return CONFIG;
    }

    public static synchronized ViseBle getInstance() {
        if (instance == null) {
            instance = new ViseBle();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    public boolean isOpened() {
        return adapter != null && adapter.isEnabled();
    }

    /** Scans until the configured timeout (never when it is -1), then reports the end. */
    public void startScan(final ScanCallback callback) {
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.getScanListener().onScanTimeout();
            return;
        }
        callback.getBluetoothLeDeviceStore().clear();
        scanner.startScan(callback.getLeCallback());
        if (CONFIG.scanTimeout > 0) {
            handler.postDelayed(callback.getTimeoutRunnable(), CONFIG.scanTimeout);
        }
    }

    public void stopScan(ScanCallback callback) {
        handler.removeCallbacks(callback.getTimeoutRunnable());
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(callback.getLeCallback());
        }
    }

    /** Advertises the bytes as manufacturer data, replacing what was advertised before. */
    public void startAdvertising(byte[] data) {
        BluetoothLeAdvertiser advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            return;
        }
        stopAdvertising();
        advertiseCallback = new AdvertiseCallback() {
        };
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setConnectable(false).build();
        AdvertiseData advertiseData = new AdvertiseData.Builder().addManufacturerData(ADVERTISE_MANUFACTURER_ID, data).build();
        advertiser.startAdvertising(settings, advertiseData, advertiseCallback);
    }

    public void stopAdvertising() {
        BluetoothLeAdvertiser advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
        if (advertiser != null && advertiseCallback != null) {
            advertiser.stopAdvertising(advertiseCallback);
        }
        advertiseCallback = null;
    }

    /** The connection to that device, opened on first use. */
    public synchronized DeviceMirror getDeviceMirror(BluetoothLeDevice device) {
        if (device == null || context == null) {
            return null;
        }
        DeviceMirror mirror = mirrors.get(device.getAddress());
        if (mirror == null) {
            mirror = new DeviceMirror(context, device);
            mirrors.put(device.getAddress(), mirror);
        }
        return mirror;
    }

    /** Closes every connection. */
    public synchronized void clear() {
        for (DeviceMirror mirror : mirrors.values()) {
            mirror.close();
        }
        mirrors.clear();
    }
}
