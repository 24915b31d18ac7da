/*
 * Keeps the access object's service field in step with the binding: it is set when the service
 * connects and set to null when it drops, so a null field means there is no usable service.
 */
package com.telvozo.access.ble;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telvozo.access.btsmart.BtSmartService;

/**
 * 绑定 BtSmartService。绑定前已选定门禁的开门（openGate）在绑定后连接。
 */
final class BtSmartServiceConnection implements ServiceConnection {
    final BluetoothAccess access;

    BtSmartServiceConnection(BluetoothAccess access) {
        this.access = access;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        access.btService = ((BtSmartService.LocalBinder) binder).getService();
        if (access.isOpening() && access.getUnlockInfo().getGateInfo() != null) {
            access.connectDevice(access.getUnlockInfo().getGateInfo().getMacAddress());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        access.btService = null;
    }
}
