/*
 * Finds wanted gates by name, first with a 500 ms BLE scan and, when that finds nothing, with
 * classic discovery. It then either connects to the single match or posts the matches to the
 * host's handler. Found devices gather in scanResults, and the addresses set keeps one entry per
 * address. The host's context, handler and UnlockInfo are read through BleAccessState on each call
 * rather than cached.
 */
package com.telvozo.access.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telvozo.access.entity.BleScanInfo;
import com.telvozo.access.entity.DeviceInfo;
import com.telvozo.access.entity.TelvozoGateInfo;
import com.telvozo.access.entity.UnlockInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙扫描
 */
class BleScanner {
    final static String TAG = "e";
    /**
     * This handler is static, so every scanner shares it and cancelPending clears the stop and
     * search tasks of all of them. The no-argument constructor binds it to the looper of the
     * thread that first loads this class.
     */
    static Handler handler = new Handler();
    BleAccessState host;
    BluetoothAdapter adapter;
    HashSet<String> addresses = new HashSet<>();
    CopyOnWriteArrayList<BleScanInfo> scanResults = new CopyOnWriteArrayList<>();
    private final int minRssi = -90;
    private BluetoothManager bluetoothManager;
    BroadcastReceiver receiver = new ScanReceiver(this);
    private BluetoothAdapter.LeScanCallback leScanCallback = new ScanLeCallback(this);
    private Runnable stopScanTask = new ScanStopTask(this);
    Runnable searchFinishTask = new SearchFinishTask(this);

    /**
     * BluetoothAccess posts this task on the host's handler, not on the static handler above.
     */
    Runnable timeoutTask = new ScanTimeoutTask(this);

    BleScanner(BleAccessState host) {
        this.host = host;
        bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // The receiver stays registered until BluetoothAccess.release unregisters it.
        getContext().registerReceiver(receiver, filter);
    }

    final void reportResults() {
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        List<DeviceInfo> rightDevices = this.getUnlockInfo().getRightDevices();
        List<TelvozoGateInfo> telvozoGateInfos = new ArrayList<>();
        // Each scan result is matched to at most one wanted device, the first whose name is equal,
        // and results with no match are left out; wanted device names must not be null.
        for (BleScanInfo scanResult : scanResults) {
            for (DeviceInfo device : rightDevices) {
                if (device.getDeviceName().equals(scanResult.name)) {
                    TelvozoGateInfo telvozoGateInfo = new TelvozoGateInfo();
                    telvozoGateInfo.setId(device.getDeviceId());
                    telvozoGateInfo.setName(device.getDeviceName());
                    telvozoGateInfo.setMacAddress(scanResult.address);
                    telvozoGateInfo.setRssi(scanResult.getRssi());
                    telvozoGateInfo.setType(scanResult.getType());
                    telvozoGateInfos.add(telvozoGateInfo);
                    break;
                }
            }
        }
        
        getUnlockInfo().setTelvozoGateInfos(telvozoGateInfos);
        // An unlock with exactly one match selects that gate and connects at once. Two matches, or
        // any count when only scanning, are posted as EVENT_REPLY_GATE_INFOS instead.
        if (getUnlockInfo().isUnlock() && telvozoGateInfos.size() == 1) {
            TelvozoGateInfo telvozoGateInfo = telvozoGateInfos.get(0);
            getUnlockInfo().setGateInfo(telvozoGateInfo);
            host.connectDevice(telvozoGateInfo.getMacAddress());
        } else {
            if (getHandler() != null) {
                Message msg = new Message();
                msg.what = BleEventHandler.EVENT_REPLY_GATE_INFOS;
                // null only when nothing at all was seen, which the event handler reports with a
                // different code than an empty match list.
                msg.obj = scanResults.size() == 0 ? null : telvozoGateInfos;
                getHandler().sendMessage(msg);
            } else {
                Log.w(TAG, "bleHandler is null");
            }
        }
    }

    private Context getContext() {
        return this.host.getContext();
    }

    private Handler getHandler() {
        return this.host.getHandler();
    }

    final UnlockInfo getUnlockInfo() {
        return this.host.getUnlockInfo();
    }
    
    final BluetoothAdapter getAdapter() {
        return this.adapter;
    }

    final void scanLeDevice(boolean enable) {
        if (adapter != null) {
            Log.i(TAG, "scanLeDevice " + enable);
            if (enable) {
                // Clearing both collections gives each scan a fresh start, and removing the old
                // stop task leaves a single 500 ms stop pending.
                addresses.clear();
                scanResults.clear();
                handler.removeCallbacks(stopScanTask);
                handler.postDelayed(stopScanTask, 500);
                adapter.startLeScan(leScanCallback);
            } else {
                handler.removeCallbacks(stopScanTask);
                adapter.stopLeScan(leScanCallback);
            }
        } else {
            // Without an adapter the call only tries to fetch one and does not scan this time.
            adapter = bluetoothManager.getAdapter();
        }
    }

    static void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    final void ensureAdapter() {
        if (adapter == null) {
            bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = bluetoothManager.getAdapter();
        }
    }
}
