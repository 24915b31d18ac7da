/*
 * Receives link messages from BtSmartService, which is given the manager's link handler when
 * BluetoothAccess connects, and forwards them to the access object. A connection leads to
 * subscription and then the write of the unlock payload. Characteristic values are parsed with the
 * manager's handler as the target for results. Any failed request ends the attempt. Messages are
 * ignored while the service is not bound.
 */
package com.telvozo.access.ble;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telvozo.access.btsmart.BtSmartService;

final class BleLinkHandler extends Handler {
    final BleManager manager;

    /**
     * The implicit super() binds this handler to the looper of the constructing thread, so that
     * thread must have one.
     */
    BleLinkHandler(BleManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void handleMessage(Message message) {
        Log.i(BleManager.TAG, "BLELinkHandler msg.what = " + message.what);
        if (manager.access == null) {
            Log.e(BleManager.TAG, "mBleLinkHandler mOperation2 == null");
            return;
        }

        if (manager.access.getBtService() != null) {
            switch (message.what) {
                // Connected with services discovered: subscribe to the gate's replies, then send.
                case BtSmartService.MESSAGE_CONNECTED:
                    manager.access.bindHandler(this);
                    manager.access.sendData();
                    break;
                case BtSmartService.MESSAGE_CHARACTERISTIC_VALUE:
                    manager.access.handleLinkMessage(manager.handler, message);
                    break;
                case BtSmartService.MESSAGE_REQUEST_FAILED:
                    Bundle bundle = message.getData();
                    int requestId = bundle.getInt(BtSmartService.EXTRA_CLIENT_REQUEST_ID);
                    Log.i(BleManager.TAG, "EXTRA_CLIENT_REQUEST_ID = " + requestId);
                    if (requestId == 4) {
                        Log.w(BleManager.TAG, "Failed to register data notifiation: " + "requestId = " + requestId);
                    } else {
                        Log.w(BleManager.TAG, "Failed to handle request with Id = " + requestId);
                    }
                    // Every failed request, whatever its id, is reported as EVENT_NO_PERMISSION,
                    // which cancels the timeout and ends the attempt with a failure.
                    Message msg = new Message();
                    msg.what = BleEventHandler.EVENT_NO_PERMISSION;
                    msg.obj = manager.access.getUnlockInfo();
                    manager.handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        }
    }
}
