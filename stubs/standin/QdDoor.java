/*
 * Stand-in for a QD door controller, a device outside this project. Under Robolectric's Bluetooth and
 * WiFi shadows it is in the phone's range: its advertisement is in the phone's BLE scanner and it
 * accepts a GATT connection; its WiFi access point is in the phone's WiFi scan, with the door as the
 * network's gateway, answering on 127.0.0.1 at the door port to a phone that joined with its key. It
 * opens for the user ids it knows and keeps its card numbers, reading the request lines of the
 * door-opening library (com.welvetec UnlockHandler, StandaloneCardHandler). Robolectric's shadow API is
 * called by reflection, since stubs/ compiles without the test jars.
 */
package standin;

import static standin.RobolectricShadows.interceptConnections;
import static standin.RobolectricShadows.method;
import static standin.RobolectricShadows.shadow;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class QdDoor implements Closeable {
    public static final UUID SERVICE = UUID.fromString("6ead5b69-f0f8-4db2-a448-94e67621bc85");
    public static final UUID LINE = UUID.fromString("da088842-f823-45d2-b021-8073789cb59c");
    public static final String KEY = "qd-standin-door";
    public static final int PORT = 18090;

    public final String mac;
    private final List<Long> users;
    private final List<Long> cards = new ArrayList<>();
    private ServerSocket server;

    /** @param mac like "A1:B2:C3:D4:E5:F6"; users: the user ids it opens for */
    public QdDoor(String mac, Long... users) {
        this.mac = mac;
        this.users = Arrays.asList(users);
    }

    public String ssid() {
        return "QD_" + mac.replace(":", "");
    }

    public synchronized List<Long> cards() {
        return new ArrayList<>(cards);
    }

    /** Puts the door's advertisement (its service and name) in the phone's BLE scanner. */
    public void inBleRange(int rssi) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        interceptConnections(shadow(device), this::accept);
        byte[] name = ssid().getBytes(StandardCharsets.UTF_8);
        ByteBuffer ad = ByteBuffer.allocate(20 + name.length).order(ByteOrder.LITTLE_ENDIAN);
        ad.put((byte) 17).put((byte) 0x07).putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        ad.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        Object scanner = shadow(adapter.getBluetoothLeScanner());
        method(scanner, "addScanResult", 1).invoke(scanner,
                new android.bluetooth.le.ScanResult(device, ScanRecord.parseFromBytes(ad.array()), rssi, 0));
    }

    /** A phone connects: the door serves its line characteristic. */
    private void accept(BluetoothGatt gatt) throws Exception {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(LINE,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE) {
            // Under the shadows phone and door share this object: the value the phone sets is the
            // door's request, and the door leaves its answer in its place for the phone to read.
            @Override
            public boolean setValue(byte[] value) {
                return super.setValue(answer(new String(value, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            }
        });
        Object shadow = shadow(gatt);
        method(shadow, "addDiscoverableService", 1).invoke(shadow, service);
        method(shadow, "notifyConnection", 1).invoke(shadow, mac);
    }

    /** Puts the door's access point in the phone's WiFi scan and starts answering on the door port. */
    public void inWifiRange(Context context, int level) throws Exception {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ScanResult ap = new ScanResult();
        ap.SSID = ssid();
        ap.BSSID = mac.toLowerCase();
        ap.level = level;
        ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
        Object shadow = shadow(wifi);
        method(shadow, "setScanResults", 1).invoke(shadow, Collections.singletonList(ap));
        // the network the phone joins: the door's access point, the door its gateway
        InetAddress self = InetAddress.getLoopbackAddress();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ByteBuffer.wrap(self.getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        method(shadow, "setDhcpInfo", 1).invoke(shadow, dhcp);
        server = new ServerSocket(PORT, 5, self);
        Thread thread = new Thread(() -> serve(wifi), "QdDoor");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(WifiManager wifi) {
        while (true) {
            try (Socket phone = server.accept()) {
                if (!joined(wifi)) continue;
                String line = new BufferedReader(new InputStreamReader(phone.getInputStream(), StandardCharsets.UTF_8)).readLine();
                if (line != null) phone.getOutputStream().write((answer(line) + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    /** Only a phone that joined the door's network with its key reaches it. */
    private boolean joined(WifiManager wifi) {
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (('"' + ssid() + '"').equals(config.SSID) && ('"' + KEY + '"').equals(config.preSharedKey)) return true;
        }
        return false;
    }

    /** OPEN user | READ | WRITE cards endTime floors | DELETE cards; answers OK (READ: OK cards) or NO. */
    synchronized String answer(String request) {
        String[] words = request.trim().split(" ");
        switch (words[0]) {
            case "OPEN":
                return users.contains(Long.valueOf(words[1])) ? "OK" : "NO";
            case "READ":
                return ("OK " + TextUtils.join(",", cards)).trim();
            case "WRITE":
                for (String card : words[1].split(",")) {
                    if (!cards.contains(Long.valueOf(card))) cards.add(Long.valueOf(card));
                }
                return "OK";
            case "DELETE":
                for (String card : words[1].split(",")) cards.remove(Long.valueOf(card));
                return "OK";
            default:
                return "NO";
        }
    }

    @Override
    public void close() throws IOException {
        if (server != null) server.close();
    }
}
