/*
 * Turns the outcome codes of one open or scan attempt into listener callbacks, on the looper it is
 * built with. BleScanner and BleLinkHandler post these codes, with message.obj holding a gate list
 * or an UnlockInfo. Each final case does three things: it cancels the attempt's timeout task on
 * the manager's handler, reports through the access listener, and clears the opening flag so that
 * the next attempt may start.
 */
package com.telvozo.access.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.telvozo.access.entity.TelvozoGateInfo;
import com.telvozo.access.entity.UnlockInfo;
import com.telvozo.access.interfaces.TelvozoBluetoothAccessListener;

import java.util.ArrayList;
import java.util.List;

final class BleEventHandler extends Handler {
    static final int EVENT_UNLOCK = 0;
    static final int EVENT_NO_PERMISSION = 1;
    static final int EVENT_CONNECT_FAIL = 2;
    static final int EVENT_REPLY_GATE_INFOS = 3;

    final BleManager manager;

    BleEventHandler(BleManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message message) {
        Log.i(BleManager.TAG, "handle ble msg");
        // The opening flag marks a live attempt, so events that arrive after a timeout or a
        // finished result are ignored here.
        if (!manager.access.isOpening()) {
            return;
        }
        if (manager.access == null) {
            Log.e(BleManager.TAG, "mBleEventHandler mOperation2 == null");
            return;
        }
        switch (message.what) {
            case EVENT_UNLOCK:
                manager.handler.removeCallbacks(manager.access.getTimeoutTask());
                Log.i(BleManager.TAG, "ble event unlock success");
                manager.access.getListener().onSuccess(manager.access.getUnlockInfo().isUnlock(), manager.access.getUnlockInfo().getTelvozoGateInfos());
                manager.access.clearOpening();
                break;
            case EVENT_REPLY_GATE_INFOS:
                manager.handler.removeCallbacks(manager.access.getTimeoutTask());
                Log.i(BleManager.TAG, "ble event return gate infos");
                // obj is null when the scan saw no device at all, and an empty list when devices
                // were seen but none matched a wanted name; each case reports its own code.
                List<TelvozoGateInfo> telvozoGateInfos = (ArrayList<TelvozoGateInfo>) message.obj;
                if (telvozoGateInfos == null) {
                    manager.access.getListener().onFailure(false, "10003");
                    manager.access.clearOpening();
                } else if (telvozoGateInfos.isEmpty()) {
                    manager.access.getListener().onFailure(false, "10006");
                    manager.access.clearOpening();
                } else {
                    // A gate list reply is always reported with false, even when the attempt asked
                    // to unlock, for example an unlock scan that matched two gates.
                    manager.access.getListener().onSuccess(false, telvozoGateInfos);
                    manager.access.clearOpening();
                }
                break;
            case EVENT_NO_PERMISSION:
                manager.handler.removeCallbacks(manager.access.getTimeoutTask());
                Log.i(BleManager.TAG, "ble event NO_PERMISSION");
                manager.access.getListener().onFailure(manager.access.getUnlockInfo().isUnlock(), "10006");
                manager.access.clearOpening();
                break;
            // This case does not end the attempt: the timeout stays posted and opening stays set,
            // so reconnecting to the selected gate repeats until another event or the timeout ends
            // it. obj must be an UnlockInfo whose gate info is set.
            case EVENT_CONNECT_FAIL:
                Log.i(BleManager.TAG, "ble event CONNECT_FAIL");
                UnlockInfo unlockInfo = (UnlockInfo) message.obj;
                manager.access.connectDevice(unlockInfo.getGateInfo().getMacAddress());
                break;
            default:
                Log.w(BleManager.TAG, "ble event ");
                break;
        }
        super.handleMessage(message);
    }
}
