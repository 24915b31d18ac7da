/*
 * Drives the GATT part of a BleTask: connect, discover services, write the request to the line
 * characteristic, then read the answer back. Each Android callback posts its work to the task's
 * main thread and moves the task on with step, or ends it with answer or fail. The write-then-read
 * order relies on onCharacteristicWrite, which starts the read only after a successful write. One
 * instance holds one link at a time, and the task ends it through close.
 */
package com.welvetec.provider.component;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.welvetec.opendoor.task.BleTask;

import java.util.UUID;

/**
 * description: 蓝牙连接门禁设备：连接，查找门禁服务，把请求写入其特征值，再读回设备的应答
 */
public class BleConnector extends BluetoothGattCallback {
    /**
     * The service a door advertises and serves.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("6ead5b69-f0f8-4db2-a448-94e67621bc85");
    /**
     * The door's characteristic: the phone writes its request line, then reads the answer line.
     */
    public static final UUID LINE_UUID = UUID.fromString("da088842-f823-45d2-b021-8073789cb59c");

    /**
     * The task that started the current link; the callbacks report to it.
     */
    private BleTask task;
    private BluetoothGatt gatt;
    private byte[] request;

    public void connect(Context context, BluetoothDevice device, byte[] request, BleTask task) {
        this.task = task;
        this.request = request;
        // autoConnect false asks for a direct connection, which the task's connect timeout then
        // limits.
        gatt = device.connectGatt(context, false, this);
    }

    public void close() {
        if (gatt != null) {
            // disconnect ends the link and close releases the GATT client; setting the field to
            // null makes a repeated close do nothing.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        // GATT callbacks come on a Bluetooth thread; posting keeps all task state changes on the
        // main thread.
        task.post(() -> {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                task.step(4);
                g.discoverServices();
            } else {
                // A change that succeeded but did not connect is a disconnect (error 4); any other
                // status is a failure (error 1).
                task.fail(status == BluetoothGatt.GATT_SUCCESS ? 4 : 1, "connection state " + newState + ", status " + status);
            }
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        task.post(() -> {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic line = service == null ? null : service.getCharacteristic(LINE_UUID);
            if (line == null) {
                task.fail(1, "no door service");
                return;
            }
            task.step(5);
            line.setValue(request);
            // When the write is not started, no write callback follows, so the task must fail here
            // instead of waiting for the timeout.
            if (!g.writeCharacteristic(line)) task.fail(1, "write refused");
        });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        task.post(() -> {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                task.fail(1, "write status " + status);
                return;
            }
            task.step(6);
            // The read goes to the same characteristic that was just written, and it ends in
            // onCharacteristicRead.
            if (!g.readCharacteristic(characteristic)) task.fail(1, "read refused");
        });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        // The value is taken on the callback thread, before posting, so the posted code works with
        // the bytes delivered in this callback.
        byte[] value = characteristic.getValue();
        task.post(() -> {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                task.answer(value);
            } else {
                task.fail(1, "read status " + status);
            }
        });
    }
}
