/*
 * Holds a scanned Bluetooth device with its name and last signal strength.
 */
package com.welvetec.provider.opendoor.bean;

import android.bluetooth.BluetoothDevice;

/**
 * description: 扫描到的门禁设备; equal results are the same device, whatever the signal.
 */
public class ScanResult {
    public final BluetoothDevice device;
    public final String name;
    /**
     * rssi is mutable but left out of equals and hashCode, so updating it does not change a
     * result's identity in a set or map.
     */
    public int rssi;

    public ScanResult(BluetoothDevice device, String name, int rssi) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object o) {
        // Two results are equal when their devices are equal; name and rssi are ignored.
        return o instanceof ScanResult && device.equals(((ScanResult) o).device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    @Override
    public String toString() {
        return "ScanResult{" + device.getAddress() + ", name='" + name + "', rssi=" + rssi + '}';
    }
}
