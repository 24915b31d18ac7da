/*
 * Lets the scanner see and act on the unlock in progress without depending on the class that owns
 * it. Through it the scanner can check whether an unlock is still running, turn a scan record into
 * a gate type, and pass a chosen address on to be connected.
 */
package com.telvozo.access.ble;

import android.content.Context;
import android.os.Handler;

import com.telvozo.access.btsmart.BtSmartService;
import com.telvozo.access.entity.UnlockInfo;
import com.telvozo.access.interfaces.TelvozoBluetoothAccessListener;

/**
 * 扫描器看到的开门状态
 */
interface BleAccessState {
    Context getContext();

    Handler getHandler();

    UnlockInfo getUnlockInfo();

    Runnable getTimeoutTask();

    TelvozoBluetoothAccessListener getListener();

    boolean isOpening();

    void clearOpening();

    /**
     * @return 扫描记录中广播的服务所属的门禁类型
     */
    byte readGateType(byte[] scanRecord);

    void connectDevice(String macAddress);

    BtSmartService getBtService();
}
