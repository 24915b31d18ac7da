/*
 * Registers a phone number as a card on one gate. register checks its input, arms a timeout on the
 * event handler and connects through the bound GATT service. When services are discovered, the
 * link handler picks the gate type, subscribes and writes the register frame, and the reply's
 * result arrives on the event handler, which either finishes or reconnects. A started registration
 * ends in finish, which clears both handlers and the link before calling the listener, unless
 * release comes first. The service is bound when the singleton is created, so a register call that
 * arrives before binding completes connects from onServiceConnected.
 */
package com.telvozo.access.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.telvozo.access.ble.operation.BleOperation;
import com.telvozo.access.ble.operation.BleOperationCodes;
import com.telvozo.access.ble.operation.BleOperationType1;
import com.telvozo.access.ble.operation.BleOperationType2;
import com.telvozo.access.btsmart.BtSmartService;
import com.telvozo.access.crypto.UnlockDataEncoder;
import com.telvozo.access.interfaces.TelvozoBtUnlockRegisterListener;

/**
 * 蓝牙注册：连接门禁（按蓝牙地址），把卡号 86 加 bluePsw 注册到门禁，此后可用该手机号开门。
 * 一次注册一个；失败码同 BluetoothAccess。
 */
public class BluetoothRegistrar {
    private static final String TAG = "BluetoothRegistrar";
    private static BluetoothRegistrar instance;
    private final Context context;
    private BtSmartService btService;
    private TelvozoBtUnlockRegisterListener listener;
    private String macAddress;
    private long cardId;
    private BleOperation operation;
    /**
     * Blocks a second register while one is running, and makes late handler messages no-ops after
     * finish or release.
     */
    private boolean registering;

    private BluetoothRegistrar(Context context) {
        this.context = context;
        // Binding starts here with auto-create; btService stays null until onServiceConnected, and
        // until then connect does nothing.
        context.bindService(new Intent(context, BtSmartService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static BluetoothRegistrar getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothRegistrar(context);
        }
        return instance;
    }

    /**
     * @param bluePsw  用户手机号
     * @param deviceId 门禁的蓝牙地址
     * @param timeout  超时（秒）
     */
    public void register(String bluePsw, String deviceId, int timeout, TelvozoBtUnlockRegisterListener listener) {
        try {
            // E.g. bluePsw 12345 gives card 8612345; text that is not a number, or is too long for
            // a long, throws and becomes 0.
            cardId = Long.parseLong("86" + bluePsw);
        } catch (NumberFormatException e) {
            cardId = 0;
        }
        if (listener == null) {
            return;
        }
        // Checks run in order (bad input, a registration in progress, then Bluetooth unavailable
        // or off), and only the first one that applies is reported.
        if (cardId == 0 || TextUtils.isEmpty(deviceId) || timeout <= 0) {
            listener.onFailure("10005");
            return;
        }
        if (registering) {
            listener.onFailure("10008");
            return;
        }
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            listener.onFailure("10001");
            return;
        }
        this.listener = listener;
        macAddress = deviceId;
        registering = true;
        // The timeout is armed before connecting; e.g. timeout 10 posts the task 10000 ms later,
        // and the long literal keeps the product from overflowing int.
        eventHandler.postDelayed(timeoutTask, timeout * 1000L);
        connect();
    }

    private void connect() {
        // Waits silently while the service is unbound; onServiceConnected calls this again while
        // registering is set.
        if (btService != null) {
            btService.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress), linkHandler);
        }
    }

    private void finish(String failureCode) {
        // Removing all callbacks also cancels the timeout, and clearing registering first makes
        // any message still on its way return early.
        eventHandler.removeCallbacksAndMessages(null);
        linkHandler.removeCallbacksAndMessages(null);
        registering = false;
        if (btService != null) {
            btService.disconnect();
        }
        if (failureCode == null) {
            listener.onSuccess();
        } else {
            Log.w(TAG, "register failed " + failureCode);
            listener.onFailure(failureCode);
        }
    }

    /**
     * Unlike finish, this neither disconnects the link nor calls the listener. It unbinds only if
     * binding had completed, and dropping the singleton makes the next getInstance bind again.
     */
    public void release() {
        eventHandler.removeCallbacksAndMessages(null);
        linkHandler.removeCallbacksAndMessages(null);
        registering = false;
        if (btService != null) {
            context.unbindService(connection);
            btService = null;
        }
        instance = null;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            btService = ((BtSmartService.LocalBinder) binder).getService();
            if (registering) {
                connect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            btService = null;
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            finish("10002");
        }
    };

    /**
     * 连接消息：已连接时按门禁的服务选通讯方式并写注册帧，收到应答交给通讯方式判断
     */
    private final Handler linkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!registering || btService == null) {
                return;
            }
            switch (msg.what) {
                case BtSmartService.MESSAGE_CONNECTED:
                    // The type comes from the connected gate's discovered services, not from scan
                    // data.
                    byte type = BleOperationCodes.fromUuids(btService.getServiceUuids());
                    operation = type == 1 ? new BleOperationType1() : type == 2 ? new BleOperationType2() : null;
                    if (operation == null) {
                        finish("10006");
                        return;
                    }
                    // reset drops bytes left from an earlier link, and bind queues the
                    // subscription ahead of the write, so the service enables replies before it
                    // sends the frame.
                    operation.reset();
                    operation.bind(btService, this);
                    // cardId is the digits 86 followed by more digits and has passed parsing, so
                    // it is positive and encode returns a frame, not null.
                    operation.write(btService, UnlockDataEncoder.getInstance().encode(cardId, UnlockDataEncoder.USE_REGISTER));
                    break;
                case BtSmartService.MESSAGE_CHARACTERISTIC_VALUE:
                    ParcelUuid service = msg.getData().getParcelable(BtSmartService.EXTRA_SERVICE_UUID);
                    ParcelUuid characteristic = msg.getData().getParcelable(BtSmartService.EXTRA_CHARACTERISTIC_UUID);
                    // Only replies from a known gate notify characteristic are passed on; the null
                    // UnlockInfo becomes the event's message object.
                    if (BleOperationCodes.fromCharacteristic(service.getUuid(), characteristic.getUuid()) != -1) {
                        operation.handleResponse(btService, msg.getData().getByteArray(BtSmartService.EXTRA_VALUE), null, eventHandler);
                    }
                    break;
                // Whether the subscription or the write failed, the registration ends with 10006
                // and is not retried.
                case BtSmartService.MESSAGE_REQUEST_FAILED:
                    finish("10006");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 通讯方式的结果：0 成功，1 门禁拒绝，2 重新连接
     */
    private final Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!registering) {
                return;
            }
            if (msg.what == 0) {
                finish(null);
            } else if (msg.what == 1) {
                finish("10006");
            } else {
                // Reconnecting leaves the original timeout armed, so repeated bad replies still
                // end with 10002 at the latest.
                connect();
            }
        }
    };
}
