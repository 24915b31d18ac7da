/*
 * While a BLE task runs, broadcasts the user id as 8 bytes of service data under SERVICE_UUID.
 * BleTask calls start when scanning begins and stop from end.
 */
package com.welvetec.provider.component;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.ParcelUuid;

import com.welvetec.provider.opendoor.bean.QDevice;
import com.welvetec.provider.opendoor.callback.internal.DeviceOpenDoorCallback;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

/**
 * description: 手机广播开门：任务进行时，手机以服务数据广播用户ID（8字节）
 */
public class BleAdvertiser {
    /**
     * The service under which the user id is advertised.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("a1712703-5a7d-4d0c-bdd8-7116c712875d");

    private final long appUserId;
    private BluetoothLeAdvertiser advertiser;
    private final AdvertiseCallback advertising = new AdvertiseCallback() { };

    public BleAdvertiser(long appUserId, List<QDevice> devices, DeviceOpenDoorCallback callback) {
        this.appUserId = appUserId;
    }

    public void start() {
        // The advertiser is fetched on every start; when the adapter offers none, start does
        // nothing and stop later has nothing to stop.
        advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        if (advertiser == null) return;
        AdvertiseData data = new AdvertiseData.Builder()
                .addServiceData(new ParcelUuid(SERVICE_UUID), ByteBuffer.allocate(8).putLong(appUserId).array())
                .build();
        // The advertisement is non-connectable, so the id reaches a listening door only through
        // the advertising data.
        advertiser.startAdvertising(new AdvertiseSettings.Builder().setConnectable(false).build(), data, advertising);
    }

    public void stop() {
        if (advertiser != null) advertiser.stopAdvertising(advertising);
        // Clearing the field makes a second stop, or a stop without a started advertiser, do
        // nothing.
        advertiser = null;
    }
}
