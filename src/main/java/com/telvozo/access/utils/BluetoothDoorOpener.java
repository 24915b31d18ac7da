/*
 * Lazily created, process-wide facade that forwards each open call to BluetoothAccess.getInstance
 * using the context it was first created with; contexts passed to later getInstance calls are
 * ignored. Both open methods pass their arguments through unchanged, so all checks and callbacks
 * come from the access object.
 */
package com.telvozo.access.utils;

import android.content.Context;

import com.telvozo.access.ble.BluetoothAccess;
import com.telvozo.access.entity.TelvozoGateInfo;
import com.telvozo.access.interfaces.TelvozoBluetoothAccessListener;

import java.util.List;

/**
 * 蓝牙开门，每次交给当前的 BluetoothAccess 完成
 */
public class BluetoothDoorOpener {
    private static BluetoothDoorOpener instance;
    private final Context context;

    private BluetoothDoorOpener(Context context) {
        this.context = context;
    }

    public static BluetoothDoorOpener getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothDoorOpener(context);
        }
        return instance;
    }

    public void openGate(String mobile, TelvozoGateInfo gateInfo, int timeout, TelvozoBluetoothAccessListener listener) {
        BluetoothAccess.getInstance(context).openGate(mobile, gateInfo, timeout, listener);
    }

    public void openGates(String mobile, List<String> deviceNames, boolean isUnLock, int timeout, TelvozoBluetoothAccessListener listener) {
        BluetoothAccess.getInstance(context).openGates(mobile, deviceNames, isUnLock, timeout, listener);
    }

    public void release() {
        BluetoothAccess.getInstance(context).release();
        // The instance is dropped after the access object is released, so the next getInstance
        // builds a new opener, possibly with a different context.
        instance = null;
    }
}
