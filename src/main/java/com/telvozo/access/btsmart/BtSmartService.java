/*
 * Holds one BluetoothGatt link for bound clients. connect replaces any current link, and once the
 * platform reports the link up, services are discovered and the client handler is told. Requests
 * wait in a FIFO queue with at most one in flight: next starts the head of the queue, its write
 * callback calls done, and done reports a failure and starts the following request. Every platform
 * callback is re-posted to the main looper and dropped if its gatt has since been replaced, so
 * callback work reads and changes the queue, the maps and current only there.
 */
package com.telvozo.access.btsmart;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * GATT 客户端服务（绑定使用）：一次连接一个设备，请求（订阅通知、写特征值）依次执行。
 * 向 connect 给出的 Handler 发送：2 已连接且已发现服务，5 请求失败（CLIENTREQUESTID）；
 * 向订阅时给出的 Handler 发送：3 特征值通知（SERVUUID、CHARUUID 为 ParcelUuid，CVALUE 为字节）。
 */
public class BtSmartService extends Service {
    public static final int MESSAGE_CONNECTED = 2;
    public static final int MESSAGE_CHARACTERISTIC_VALUE = 3;
    public static final int MESSAGE_REQUEST_FAILED = 5;
    public static final String EXTRA_SERVICE_UUID = "SERVUUID";
    public static final String EXTRA_CHARACTERISTIC_UUID = "CHARUUID";
    public static final String EXTRA_VALUE = "CVALUE";
    public static final String EXTRA_CLIENT_REQUEST_ID = "CLIENTREQUESTID";
    private static final String TAG = "BtSmartService";
    /**
     * Standard descriptor through which a client turns on notifications for a characteristic; next
     * writes the enable value to it.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new LocalBinder();
    /**
     * GATT callbacks arrive on binder threads; their work runs here, in order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Request> requests = new ArrayDeque<>();
    /**
     * Keyed by characteristic UUID alone, so the same characteristic under two services shares one
     * entry, and the later subscription wins.
     */
    private final Map<UUID, Handler> notifyHandlers = new HashMap<>();
    private Request current;
    private BluetoothGatt gatt;
    /**
     * Receives the connected and request-failed messages; it is set by connect and left in place
     * by disconnect.
     */
    private Handler linkHandler;

    public class LocalBinder extends Binder {
        public BtSmartService getService() {
            return BtSmartService.this;
        }
    }

    private static final class Request {
        final int id;
        final UUID service;
        final UUID characteristic;
        /**
         * null: subscribe to notifications
         */
        final byte[] value;
        final Handler notifyHandler;

        Request(int id, UUID service, UUID characteristic, byte[] value, Handler notifyHandler) {
            this.id = id;
            this.service = service;
            this.characteristic = characteristic;
            this.value = value;
            this.notifyHandler = notifyHandler;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Drops any earlier connection and its pending requests first.
     */
    public void connect(BluetoothDevice device, Handler handler) {
        // Disconnecting first closes the old gatt and empties the queue and subscriptions, so
        // nothing from the previous device carries over; late callbacks from the old gatt no
        // longer match gatt and are ignored.
        disconnect();
        linkHandler = handler;
        gatt = device.connectGatt(this, false, callback);
    }

    public void disconnect() {
        requests.clear();
        notifyHandlers.clear();
        current = null;
        if (gatt != null) {
            BluetoothGatt old = gatt;
            // gatt is set to null before the old object is closed, so any callback task posted for
            // the old object fails the g == gatt check.
            gatt = null;
            old.disconnect();
            old.close();
        }
    }

    /**
     * The services the connected device serves, once discovered.
     */
    public List<UUID> getServiceUuids() {
        List<UUID> uuids = new ArrayList<>();
        if (gatt != null) {
            for (BluetoothGattService service : gatt.getServices()) {
                uuids.add(service.getUuid());
            }
        }
        return uuids;
    }

    public void requestCharacteristicNotification(int requestId, UUID service, UUID characteristic, Handler notifyHandler) {
        requests.add(new Request(requestId, service, characteristic, null, notifyHandler));
        next();
    }

    public void writeCharacteristicValue(int requestId, UUID service, UUID characteristic, byte[] value) {
        requests.add(new Request(requestId, service, characteristic, value, null));
        next();
    }

    private void next() {
        // Nothing starts while a request is in flight, while there is no link, or while the queue
        // is empty; queued requests wait until done or a newly added request calls next again.
        if (current != null || gatt == null || requests.isEmpty()) {
            return;
        }
        current = requests.poll();
        BluetoothGattService service = gatt.getService(current.service);
        // A missing service or characteristic leaves characteristic null, so started stays false
        // and the request fails at once.
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(current.characteristic);
        boolean started = false;
        if (characteristic != null && current.value == null) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION);
            // The handler is registered before the descriptor write is confirmed, so early
            // notifications are still delivered; it stays registered even if the subscription
            // fails.
            notifyHandlers.put(characteristic.getUuid(), current.notifyHandler);
            // Short-circuiting keeps the order: the descriptor is set and written only after local
            // notification was enabled and the descriptor was found, and the request counts as
            // started only if the stack accepted the write.
            started = gatt.setCharacteristicNotification(characteristic, true) && descriptor != null
                    && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) && gatt.writeDescriptor(descriptor);
        } else if (characteristic != null) {
            started = characteristic.setValue(current.value) && gatt.writeCharacteristic(characteristic);
        }
        if (!started) {
            // A request that cannot start is finished here, which reports it and moves on to the
            // next, so one bad request does not stall the queue.
            done(false);
        }
    }

    /**
     * Ends the current request; a failed one is reported to the link handler.
     */
    private void done(boolean success) {
        Request request = current;
        current = null;
        // request is null when done runs with nothing pending; without a link handler, no report
        // is made.
        if (!success && request != null && linkHandler != null) {
            Log.w(TAG, "request " + request.id + " failed");
            Message msg = linkHandler.obtainMessage(MESSAGE_REQUEST_FAILED);
            msg.getData().putInt(EXTRA_CLIENT_REQUEST_ID, request.id);
            msg.sendToTarget();
        }
        // Moving on after a failure means later requests still run; e.g. a failed subscription
        // with id 4 is reported, and the queued write with id 1 is still tried.
        next();
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "connection state " + newState + ", status " + status);
                    // Only a successful connection of the current gatt starts discovery;
                    // disconnects and errors are logged, and no message is sent for them.
                    if (g == gatt && status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        g.discoverServices();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt && status == BluetoothGatt.GATT_SUCCESS && linkHandler != null) {
                        linkHandler.sendEmptyMessage(MESSAGE_CONNECTED);
                    }
                }
            });
        }

        // Descriptor writes and characteristic writes both end a request this way; any status
        // other than success reports the request as failed.
        private void postDone(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        done(status == BluetoothGatt.GATT_SUCCESS);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            postDone(g, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            postDone(g, status);
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Notifications from a replaced gatt, or for a characteristic with no
                    // subscription, are dropped.
                    Handler notifyHandler = notifyHandlers.get(characteristic.getUuid());
                    if (g != gatt || notifyHandler == null) {
                        return;
                    }
                    Message msg = notifyHandler.obtainMessage(MESSAGE_CHARACTERISTIC_VALUE);
                    Bundle data = msg.getData();
                    data.putParcelable(EXTRA_SERVICE_UUID, new ParcelUuid(characteristic.getService().getUuid()));
                    data.putParcelable(EXTRA_CHARACTERISTIC_UUID, new ParcelUuid(characteristic.getUuid()));
                    data.putByteArray(EXTRA_VALUE, value);
                    msg.sendToTarget();
                }
            });
        }
    };
}
