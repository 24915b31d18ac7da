/*
 * Adds devices found by classic Bluetooth discovery to the scanner's results while an attempt is
 * open; the start and finish broadcasts are only logged. Entries share the scanner's addresses
 * set, so each address is added once per scan, and reportResults later matches the entries by
 * name.
 */
package com.telvozo.access.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telvozo.access.entity.BleScanInfo;

import java.util.Arrays;

final class ScanReceiver extends BroadcastReceiver {
    final BleScanner scanner;

    ScanReceiver(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            Log.i(BleScanner.TAG, "Start scanning...");
        }

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            if (!scanner.host.isOpening()) {
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A missing RSSI defaults to -90, which still passes the -90 threshold below, so
            // devices without a reading are kept; a reading of -91 or weaker is dropped.
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -90);
            if (device != null) {
                Log.i(BleScanner.TAG, "onReceive:device " + device.getType() + ", " + device.getName() + ", " + device.getAddress() + ", " + Arrays.toString(device.getUuids()) + ", " + rssi);
            }
            if (device != null && rssi >= -90 && !scanner.addresses.contains(device.getAddress())) {
                BleScanInfo bleScanInfo = new BleScanInfo();
                // A null name becomes empty, so the name match in reportResults always has a value
                // to compare.
                bleScanInfo.name = device.getName() == null ? "" : device.getName();
                bleScanInfo.address = device.getAddress();
                bleScanInfo.setRssi(rssi);
                Log.v(BleScanner.TAG, "ACTION_FOUND bleScanInfo.name:" + bleScanInfo.name + " bleScanInfo.address:" + bleScanInfo.address);
                scanner.scanResults.add(bleScanInfo);
                scanner.addresses.add(device.getAddress());
            }
        }
        if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            Log.i(BleScanner.TAG, "Scan finish...");
        }
    }
}
