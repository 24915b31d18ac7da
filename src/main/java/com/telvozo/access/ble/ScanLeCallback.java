/*
 * Called for each LE advertisement. While an unlock runs, it appends one BleScanInfo per address
 * to the scanner's shared results and uses the scanner's address set to remember which addresses
 * this scan has already recorded.
 */
package com.telvozo.access.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.telvozo.access.entity.BleScanInfo;

/**
 * 把 LE 扫描到的设备记入扫描结果，门禁类型由其广播的服务得出
 */
final class ScanLeCallback implements BluetoothAdapter.LeScanCallback {
    final BleScanner scanner;

    ScanLeCallback(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!scanner.host.isOpening()) {
            return;
        }
        // Same threshold and once-per-scan rule as ScanReceiver.
        if (rssi < -90 || scanner.addresses.contains(device.getAddress())) {
            return;
        }
        BleScanInfo bleScanInfo = new BleScanInfo();
        // The platform can report a null name, so an empty string is stored instead and name is
        // never null.
        bleScanInfo.name = device.getName() == null ? "" : device.getName();
        bleScanInfo.address = device.getAddress();
        bleScanInfo.setRssi(rssi);
        bleScanInfo.setType(scanner.host.readGateType(scanRecord));
        Log.v(BleScanner.TAG, "onLeScan name:" + bleScanInfo.name + " address:" + bleScanInfo.address + " type:" + bleScanInfo.getType());
        scanner.scanResults.add(bleScanInfo);
        // The address is recorded only after a result is kept, so a weak advertisement does not
        // block the device; e.g. rssi -95 is dropped without being recorded, and a later -70 from
        // the same address is still added, once.
        scanner.addresses.add(device.getAddress());
    }
}
