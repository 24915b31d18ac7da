/*
 * Stand-in for the LLing door SDK's open-door handler (no registry serves the SDK). It reads each key with
 * LLingDeviceFactory, looks for the key's door by serial number among the doors in range (standin.LLingDoor,
 * in place of a BLE scan), connects and asks the door to open, and tells the listener how it went.
 */
package com.izhihuicheng.api.lling;

import android.content.Context;

import com.izhihuicheng.api.lling.exception.LLingKeyException;
import com.ralrelia.device.LLingDeviceFactory;
import com.ralrelia.device.model.LLingDevice;

import standin.LLingDoor;

public class LLingOpenDoorHandler {
    private static LLingOpenDoorHandler single;
    private volatile boolean scanning;

    public static synchronized LLingOpenDoorHandler getSingle(Context context) {
        if (single == null) {
            single = new LLingOpenDoorHandler();
        }
        return single;
    }

    public void doOpenDoor(LLingOpenDoorConfig config, LLingOpenDoorStateListener listener) {
        int type = config.getOpenType();
        String badKey = null;
        listener.onRunning();
        scanning = true;
        for (String key : config.getKeys()) {
            if (!scanning) {
                break;
            }
            LLingDevice device;
            try {
                device = LLingDeviceFactory.getInstance().createLLingDevice(key);
            } catch (LLingKeyException e) {
                badKey = key;
                continue;
            }
            LLingDoor door = device == null || device.getDevice() == null ? null
                    : LLingDoor.find(device.getDevice().getSn());
            if (door == null) {
                continue;
            }
            scanning = false;
            String sn = device.getDevice().getSn();
            listener.onFoundDevice(key, sn, type);
            listener.onConnectting(key, sn, type);
            if (!door.connect()) {
                listener.onOpenFaild(4, type, key, sn, "connect failed");
            } else if (door.open(key)) {
                listener.onOpenSuccess(key, sn, type);
            } else {
                listener.onOpenFaild(2, type, key, sn, "the door refused the key");
            }
            return;
        }
        scanning = false;
        if (badKey != null) {
            listener.onOpenFaild(3, type, badKey, "", "the key cannot be read");
        } else {
            listener.onOpenFaild(5, type, null, null, "no door found");
        }
    }

    public void stopScan() {
        scanning = false;
    }
}
