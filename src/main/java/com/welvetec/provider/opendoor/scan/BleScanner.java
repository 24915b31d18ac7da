/*
 * Scans over Bluetooth LE through one shared instance for devices advertising
 * BleConnector.SERVICE_UUID, and relays each hit to the caller's ScanCallback as a ScanResult.
 * startScan ends any running scan, then posts a main-looper timeout that calls stopScan. stopScan,
 * whether the timeout or a caller runs it, ends the scan and calls onScanFinish. With no enabled
 * adapter, onScanFinish is called at once and nothing is scanned.
 */
package com.welvetec.provider.opendoor.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.welvetec.provider.component.BleConnector;
import com.welvetec.provider.opendoor.bean.ScanResult;

import java.util.Collections;

/**
 * description: 扫描附近的门禁设备（广播门禁服务的蓝牙设备）。One scan at a time: a new startScan
 * ends the one before.
 */
public class BleScanner {
    private static final BleScanner INSTANCE = new BleScanner();

    private Handler handler;
    private BluetoothLeScanner scanner;
    private ScanCallback callback;
    /**
     * One Runnable instance, so removeCallbacks in stopScan cancels the very timeout that
     * startScan posted.
     */
    private final Runnable finish = this::stopScan;
    /**
     * One platform callback serves every scan, because stopScan must pass the same object that
     * startScan registered.
     */
    private final android.bluetooth.le.ScanCallback leCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            // Read once, because stopScan may clear the field between the null check and the call.
            ScanCallback current = callback;
            if (current != null) {
                String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
                current.onScanResult(new ScanResult(result.getDevice(), name, result.getRssi()));
            }
        }
    };

    public static BleScanner getInstance() {
        return INSTANCE;
    }

    public synchronized void startScan(Context context, int timeout, ScanCallback callback) {
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanFinish();
            return;
        }
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
        handler.postDelayed(finish, timeout);
        scanner.startScan(Collections.singletonList(
                        new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleConnector.SERVICE_UUID)).build()),
                new ScanSettings.Builder().build(), leCallback);
    }

    public synchronized void stopScan() {
        ScanCallback current = callback;
        // With no scan running (never started, already stopped or timed out), this returns before
        // handler or scanner is used.
        if (current == null) return;
        // Cleared before onScanFinish, so late results are dropped and a nested stopScan returns
        // at once.
        callback = null;
        handler.removeCallbacks(finish);
        scanner.stopScan(leCallback);
        current.onScanFinish();
    }

    public interface ScanCallback {
        void onScanResult(ScanResult scanResult);

        void onScanFinish();
    }
}
