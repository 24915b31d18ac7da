/*
 * Stand-in for a door controller of the Telvozo door-access library (com.telvozo.access), a device
 * outside this project. Under Robolectric's Bluetooth shadows it is in the phone's range: every 100 ms
 * it advertises its name and its gate type's service to the phone's LE scans, accepts a GATT
 * connection and serves that service. Gate type 1 advertises the 16-bit service FFF0 (written at FFF1,
 * notifying at FFF4), type 2 the 128-bit service 6E400001-B5A3-F393-E0A9-E50E24DCCA9E (6E400002,
 * 6E400003). The phone subscribes to the notifying characteristic and writes a request: A5, use type
 * (0 open, 1 register the card), card id (8 bytes, high first), XOR of the bytes before. The door opens
 * for the cards it knows, learns a card on a register request, and notifies 5A, status (0 done,
 * 1 refused, 2 not understood), XOR. Robolectric's shadow API is called by reflection, since stubs/
 * compiles without the test jars.
 */
package standin;

import static standin.RobolectricShadows.interceptConnections;
import static standin.RobolectricShadows.method;
import static standin.RobolectricShadows.shadow;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class TelvozoDoor {
    private static final UUID CLIENT_CONFIGURATION = uuid16(0x2902);

    public final String mac;
    public final String name;
    /** 1 or 2 */
    public final int type;
    private final List<Long> cards;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private byte[] advertisement;
    private int rssi;
    private int opened;

    /** @param mac like "A1:B2:C3:D4:E5:F6"; cards: the card ids it opens for */
    public TelvozoDoor(String mac, String name, int type, Long... cards) {
        this.mac = mac;
        this.name = name;
        this.type = type;
        this.cards = new ArrayList<>(Arrays.asList(cards));
    }

    /** How often it has opened. */
    public synchronized int opened() {
        return opened;
    }

    private UUID service() {
        return type == 1 ? uuid16(0xFFF0) : UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    }

    private UUID written() {
        return type == 1 ? uuid16(0xFFF1) : UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    }

    private UUID notifying() {
        return type == 1 ? uuid16(0xFFF4) : UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    }

    /** Starts advertising to the phone and accepting its GATT connections. */
    public void inRange(int rssi) throws Exception {
        this.rssi = rssi;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        Object shadow = shadow(device);
        // the name the phone's stack caches from the advertisement
        method(shadow, "setName", 1).invoke(shadow, name);
        interceptConnections(shadow, this::accept);
        byte[] localName = name.getBytes(StandardCharsets.UTF_8);
        UUID service = service();
        ByteBuffer ad = ByteBuffer.allocate(3 + (this.type == 1 ? 4 : 18) + 2 + localName.length).order(ByteOrder.LITTLE_ENDIAN);
        ad.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        if (this.type == 1) {
            ad.put((byte) 3).put((byte) 0x03).putShort((short) (service.getMostSignificantBits() >>> 32));
        } else {
            ad.put((byte) 17).put((byte) 0x07).putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        }
        ad.put((byte) (localName.length + 1)).put((byte) 0x09).put(localName);
        advertisement = ad.array();
        handler.post(advertise);
    }


    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            try {
                Object adapter = shadow(BluetoothAdapter.getDefaultAdapter());
                for (Object scan : new ArrayList<>((Set<?>) method(adapter, "getLeScanCallbacks", 0).invoke(adapter))) {
                    ((BluetoothAdapter.LeScanCallback) scan).onLeScan(device, rssi, advertisement);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            handler.postDelayed(this, 100);
        }
    };

    /** A phone connects: the door serves its service; a written request is answered by a notification. */
    private void accept(BluetoothGatt gatt) throws Exception {
        Object shadow = shadow(gatt);
        BluetoothGattService service = new BluetoothGattService(service(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(notifying(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor configuration = new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        notify.addDescriptor(configuration);
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        // Under the shadows phone and door share this object: the value the phone sets is written to the door.
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(written(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                request.write(value, 0, value.length);
                if (request.size() >= 11) {
                    byte[] reply = reply(request.toByteArray());
                    request.reset();
                    if (Arrays.equals(configuration.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                        handler.post(() -> send(gatt, notify, reply));
                    }
                }
                return super.setValue(value);
            }
        };
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        method(shadow, "addDiscoverableService", 1).invoke(shadow, service);
        method(shadow, "allowCharacteristicNotification", 1).invoke(shadow, notify);
        method(shadow, "notifyConnection", 1).invoke(shadow, mac);
    }

    private void send(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        try {
            Object shadow = shadow(gatt);
            characteristic.setValue(value);
            ((BluetoothGattCallback) method(shadow, "getGattCallback", 0).invoke(shadow)).onCharacteristicChanged(gatt, characteristic, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers a request frame. */
    synchronized byte[] reply(byte[] request) {
        byte status = 2;
        if (request.length == 11 && request[0] == (byte) 0xA5 && request[10] == xor(request, 10)) {
            long card = ByteBuffer.wrap(request, 2, 8).getLong();
            if (request[1] == 1) {
                if (!cards.contains(card)) cards.add(card);
                status = 0;
            } else if (request[1] == 0 && cards.contains(card)) {
                opened++;
                status = 0;
            } else {
                status = 1;
            }
        }
        byte[] reply = {0x5A, status, 0};
        reply[2] = xor(reply, 2);
        return reply;
    }

    private static byte xor(byte[] data, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) sum ^= data[i];
        return sum;
    }

    private static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }
}
