/*
 * Stand-in for the BLE library com.vise.baseble (not served): its settings, set by chained calls.
 * A scan timeout of -1 scans until stopped.
 */
package com.vise.baseble;

/**
 * Only scanTimeout is read, by ViseBle.startScan; the other settings are stored but have no effect
 * here, unlike the library, which applies them to its connections and operations.
 */
public class BleConfig {
    int scanTimeout = 20000;
    int scanRepeatInterval;
    int connectTimeout;
    int operateTimeout;
    int connectRetryCount;
    int connectRetryInterval;
    int operateRetryCount;
    int operateRetryInterval;
    int maxConnectCount;

    public BleConfig setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    public BleConfig setScanRepeatInterval(int scanRepeatInterval) {
        this.scanRepeatInterval = scanRepeatInterval;
        return this;
    }

    public BleConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public BleConfig setOperateTimeout(int operateTimeout) {
        this.operateTimeout = operateTimeout;
        return this;
    }

    public BleConfig setConnectRetryCount(int connectRetryCount) {
        this.connectRetryCount = connectRetryCount;
        return this;
    }

    public BleConfig setConnectRetryInterval(int connectRetryInterval) {
        this.connectRetryInterval = connectRetryInterval;
        return this;
    }

    public BleConfig setOperateRetryCount(int operateRetryCount) {
        this.operateRetryCount = operateRetryCount;
        return this;
    }

    public BleConfig setOperateRetryInterval(int operateRetryInterval) {
        this.operateRetryInterval = operateRetryInterval;
        return this;
    }

    public BleConfig setMaxConnectCount(int maxConnectCount) {
        this.maxConnectCount = maxConnectCount;
        return this;
    }
}
