/*
 * Runs one gate-open or gate-scan attempt at a time over BLE and reports its outcome to a
 * listener. openGate connects straight to a given gate, while openGates scans for gates by name
 * through BleScanner. Both first check their arguments, the opening flag and the adapter, then
 * build a fresh UnlockInfo and post the scanner's timeout task on the manager's handler. Once
 * connected, BleLinkHandler calls bindHandler and then sendData, which subscribe and write the
 * encoded payload through the BleOperation chosen by gate type. handleLinkMessage routes replies
 * back to an operation. The opening flag and the listener are the state that BleEventHandler and
 * the timeout task use to end an attempt.
 */
package com.telvozo.access.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.telvozo.access.ble.operation.BleOperation;
import com.telvozo.access.ble.operation.BleOperationCodes;
import com.telvozo.access.ble.operation.BleOperationType1;
import com.telvozo.access.ble.operation.BleOperationType2;
import com.telvozo.access.btsmart.BtSmartService;
import com.telvozo.access.entity.DeviceInfo;
import com.telvozo.access.entity.TelvozoGateInfo;
import com.telvozo.access.entity.UnlockInfo;
import com.telvozo.access.interfaces.TelvozoBluetoothAccessListener;
import com.telvozo.access.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothAccess implements BleLinkControl, BleAccessState {
    final static String TAG = "n";
    private Context context;
    BleScanner scanner;
    BleManager manager;
    BtSmartService btService = null;
    private UnlockInfo unlockInfo;
    /**
     * Set once an attempt passes its argument checks, and cleared by BleEventHandler, the timeout
     * task or the disabled-adapter path; a second open while it is set fails with "10008".
     */
    private boolean opening = false;
    private TelvozoBluetoothAccessListener listener;
    private ServiceConnection serviceConnection = new BtSmartServiceConnection(this);
    /**
     * Filled lazily by getOperation: only types 1 and 2 are known, and any other type yields null.
     */
    private Map<Byte, BleOperation> operations = new HashMap<>();
    private static BluetoothAccess instance;

    /**
     * The service is bound at construction, with BIND_AUTO_CREATE creating it if needed; openGate
     * and openGates bind again only while btService is still null.
     */
    private BluetoothAccess(Context context) {
        this.context = context;
        Intent gattServiceIntent = new Intent(context, BtSmartService.class);
        context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        scanner = new BleScanner(this);
        manager = new BleManager(this);
    }

    private BleOperation getOperation(byte type) {
        if (!operations.containsKey(type)) {
            if(type == 1) {
                operations.put(type, new BleOperationType1());
            }else if(type == 2) {
                operations.put(type, new BleOperationType2());
            }
        }
        return operations.get(type);
    }

    /**
     * 获取BluetoothAccess实例
     *
     * @param context 上下文
     * @return 获取BluetoothAccess实例
     */
    public static BluetoothAccess getInstance(Context context) {
        // This method is not synchronized. The first context is kept for the singleton's whole
        // life, so later calls ignore their argument until release clears the instance.
        if (instance == null) {
            instance = new BluetoothAccess(context);
        }
        return instance;
    }

    private BleOperation getCurrentOperation() {
        return unlockInfo == null || unlockInfo.getGateInfo() == null ? null : getOperation(unlockInfo.getGateInfo().getType());
    }

    @Override
    public final byte readGateType(final byte[] scanRecord) {
        return BleOperationCodes.fromUuids(BleUtils.parseUuids(scanRecord));
    }

    @Override
    public final BtSmartService getBtService() {
        return btService;
    }

    @Override
    public final void bindHandler(Handler handler) {
        if (getCurrentOperation() == null || btService == null) {
            return;
        }
        getCurrentOperation().bind(btService, handler);
    }

    @Override
    public final void handleLinkMessage(final Handler handler, final Message msg) {
        final Bundle bundle = msg.getData();
        // The gate type is derived from the service and characteristic UUIDs; -1 means unrecognised,
        // and the message is dropped.
        final byte gateType = BleOperationCodes.fromCharacteristic(((ParcelUuid) bundle.getParcelable(BtSmartService.EXTRA_SERVICE_UUID)).getUuid(), ((ParcelUuid) bundle.getParcelable(BtSmartService.EXTRA_CHARACTERISTIC_UUID)).getUuid());
        if (gateType == -1 || btService == null || unlockInfo == null) {
            return;
        }
        final byte[] data = bundle.getByteArray(BtSmartService.EXTRA_VALUE);
        // The operation is picked by the characteristic's gate type, not by the selected gate's
        // type, and its results go to the given handler.
        getOperation(gateType).handleResponse(btService, data, unlockInfo, handler);
    }

    @Override
    public final void connectDevice(String macAddress) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address, while openGate
        // only checks that the address is not empty.
        BluetoothDevice deviceToConnect = scanner.getAdapter().getRemoteDevice(macAddress);
        Log.i(TAG, "deviceToConnect!=null:" + (deviceToConnect != null));
        // Until the service is bound; BtSmartServiceConnection then connects to the chosen gate.
        if (deviceToConnect != null && btService != null) {
            btService.connect(deviceToConnect, manager.getLinkHandler());
        }
    }

    /**
     * 使用指定门禁开门
     * @param mobile   APP登录用户手机号
     * @param gateInfo 指定的门禁
     * @param timeout  超时时间
     * @param listener 开门回调
     */
    public final void openGate(String mobile, TelvozoGateInfo gateInfo, int timeout, TelvozoBluetoothAccessListener listener) {
        // The new listener is installed before validation so that argument errors reach it;
        // running keeps the earlier listener to restore if an attempt is already under way.
        TelvozoBluetoothAccessListener running = this.listener;
        this.listener = listener;
        
        long phone;
        try {
        	// The prefix is prepended before parsing, so "13800000000" becomes 8613800000000. A
        	// null or non-numeric mobile, or one too long for a long, fails with "10005".
        	phone = Long.parseLong("86" + mobile);
		} catch (Exception e) {
			if (this.listener != null) {
	            this.listener.onFailure(true, "10005");
	        }
	        return;
		}
        if (phone == 0L || gateInfo == null || TextUtils.isEmpty(gateInfo.getMacAddress()) || timeout <= 0 || this.listener == null) {
            Log.i(TAG, "parameter error!");
            if (this.listener != null) {
                this.listener.onFailure(true, "10005");
            }
            return;
        }
        if (opening) {
            Log.i(TAG, "try to open now!");
            this.listener.onFailure(true, "10008");
            // Putting back the earlier listener keeps the running attempt reporting to its own
            // listener.
            this.listener = running;
            return;
        }
        opening = true;
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Log.i(TAG, "bluetooth disable");
            this.listener.onFailure(true, "10001");
            opening = false;
            return;
        }
        if (this.btService == null) {
            Intent gattServiceIntent = new Intent(context, BtSmartService.class);
            context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        scanner.ensureAdapter();

        unlockInfo = new UnlockInfo();
        //设置用户手机号
        unlockInfo.setCardId(phone);
        //设置门禁
        List<TelvozoGateInfo> telvozoGateInfos = new ArrayList<>();
        telvozoGateInfos.add(gateInfo);
        unlockInfo.setTelvozoGateInfos(telvozoGateInfos);
        unlockInfo.setGateInfo(gateInfo);
        // The given gate is both the only list entry and the selected gate, so getCurrentOperation
        // can pick the operation by its type at once.
        unlockInfo.setUnlock(true);

        manager.getHandler().removeCallbacks(scanner.timeoutTask);
        // timeout is in seconds, so 5 posts the task 5000 ms ahead; removing it first leaves only
        // one pending.
        manager.getHandler().postDelayed(scanner.timeoutTask, timeout * 1000);
        // No scan is made here: the attempt connects directly, and BleLinkHandler continues once
        // the service reports the connection.
        connectDevice(gateInfo.getMacAddress());
    }

    /**
     * 扫描并连接符合条件的门禁
     *
     * @param mobile      APP登录用户手机号
     * @param deviceNames 门禁蓝牙名称列表
     * @param isUnLock    true:表示立即开门，false:表示只是扫描门禁
     * @param timeout     超时时间
     * @param listener    开门回调
     */
    public final void openGates(String mobile, List<String> deviceNames, boolean isUnLock, int timeout, TelvozoBluetoothAccessListener listener) {
        TelvozoBluetoothAccessListener running = this.listener;
        this.listener = listener;
        long phone;
        try {
        	phone = Long.parseLong("86" + mobile);
		} catch (Exception e) {
			if (this.listener != null) {
	            this.listener.onFailure(isUnLock, "10005");
	        }
	        return;
		}
        // Errors are reported with the caller's isUnLock flag, whereas openGate always passes
        // true.
        if (phone == 0L || deviceNames == null || deviceNames.size() <= 0 || timeout <= 0 || this.listener == null) {
            Log.i(TAG, "parameter error!");
            if (this.listener != null) {
                this.listener.onFailure(isUnLock, "10005");
            }
            return;
        }

        if (opening) {
            Log.i(TAG, "try to open now!");
            this.listener.onFailure(isUnLock, "10008");
            this.listener = running;
            return;
        }
        opening = true;
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Log.i(TAG, "bluetooth disable");
            this.listener.onFailure(isUnLock, "10001");
            opening = false;
            return;
        }

        if (this.btService == null) {
            Intent gattServiceIntent = new Intent(context, BtSmartService.class);
            context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        scanner.ensureAdapter();

        unlockInfo = new UnlockInfo();
        //设置用户手机号
        unlockInfo.setCardId(phone);
        //设置待连接门禁
        List<DeviceInfo> rightDevices = new ArrayList<>();
        // Only names are set on each wanted device, and BleScanner matches scan results against
        // these names.
        for (int index = 0; index < deviceNames.size(); index++) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceName(deviceNames.get(index));
            rightDevices.add(deviceInfo);
        }
        unlockInfo.setRightDevices(rightDevices);
        // With isUnLock false the attempt ends after the scan with a gate list; with true and
        // exactly one match it goes on to connect.
        unlockInfo.setUnlock(isUnLock);

        manager.getHandler().removeCallbacks(scanner.timeoutTask);
        manager.getHandler().postDelayed(scanner.timeoutTask, timeout * 1000);
        scanner.scanLeDevice(true);
    }

    @Override
    public final UnlockInfo getUnlockInfo() {
        return unlockInfo;
    }

    @Override
    public final Runnable getTimeoutTask() {
        return scanner.timeoutTask;
    }

    @Override
    public final TelvozoBluetoothAccessListener getListener() {
        return listener;
    }

    @Override
    public final boolean isOpening() {
        return opening;
    }

    @Override
    public final void clearOpening() {
        opening = false;
    }

    @Override
    public final void sendData() {
        // Every operation created so far is reset before the write, not only the current one.
        for (BleOperation operation : operations.values()) {
            operation.reset();
        }
        byte[] encryptedData = com.telvozo.access.crypto.UnlockDataEncoder.getInstance().encode(unlockInfo.getCardId(), unlockInfo.getUseType());
        // When encoding yields null, the service is unbound or no operation fits the gate, nothing
        // is written and no listener call is made, so the pending timeout is left to end the
        // attempt.
        if ((encryptedData != null) && (btService != null) && (getCurrentOperation() != null)) {
            Log.i(TAG, "data " + ByteUtils.bytesToString(encryptedData));
            getCurrentOperation().write(btService, encryptedData);
        } else {
            Log.e(TAG, " Bluetooth data invalid!");
        }
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public final Handler getHandler() {
        return manager.getHandler();
    }

    /**
     * Unbinds the service bound in the constructor, clears all pending scanner tasks and drops the
     * singleton, so the next getInstance builds a new one. An exception stops the remaining steps
     * and is only logged.
     */
    public final void release() {
        try {
            context.unregisterReceiver(scanner.receiver);
            context.unbindService(this.serviceConnection);

            BleScanner.cancelPending();
            manager.release();
            scanner = null;
            manager = null;
            instance = null;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
