/*
 * Drives TelvoZoAccess's Bluetooth open and register calls against TelvozoDoor objects placed in
 * range. Before each test the library's GATT service is bound through Robolectric and the adapter
 * is switched on. Every call reports through a Results listener that turns each callback into one
 * string, so a test compares the whole ordered list of outcomes. Time passes only when a test
 * idles the main looper, and that is how scans, replies and timeouts are stepped. tearDown ends
 * both the open and the register session, so no running call reaches the next test.
 */
package com.telvozo.access;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import com.telvozo.access.ble.BleUtils;
import com.telvozo.access.btsmart.BtSmartService;
import com.telvozo.access.entity.QRCodeInfo;
import com.telvozo.access.entity.TelvozoGateInfo;
import com.telvozo.access.interfaces.TelvozoBluetoothAccessListener;
import com.telvozo.access.interfaces.TelvozoBtUnlockRegisterListener;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.TelvozoDoor;

@RunWith(RobolectricTestRunner.class)
public class TelvoZoAccessTest {
    /**
     * Also used by TelvozoTest as the phone number and card of a registered door.
     */
    static final String MOBILE = "13800000000";
    static final long CARD = 8613800000000L;
    private static final String MAC = "A1:B2:C3:D4:E5:F6";
    private static final String OTHER_MAC = "11:22:33:44:55:66";
    private Application app;

    /** Results as "unlocked <macs>", "found <macs>" or "failed <code>". */
    static class Results implements TelvozoBluetoothAccessListener, TelvozoBtUnlockRegisterListener {
        final List<String> results = new ArrayList<>();

        @Override
        public void onSuccess(boolean isUnlock, List<TelvozoGateInfo> gates) {
            StringBuilder macs = new StringBuilder(isUnlock ? "unlocked" : "found");
            for (TelvozoGateInfo gate : gates) macs.append(' ').append(gate.getMacAddress());
            results.add(macs.toString());
        }

        @Override
        public void onFailure(boolean isUnlock, String code) {
            // Open failures and register failures land in the same list in the same form, so one
            // test can check an open, a register and a second open as one sequence.
            onFailure(code);
        }

        @Override
        public void onSuccess() {
            results.add("registered");
        }

        @Override
        public void onFailure(String code) {
            results.add("failed " + code);
        }
    }

    /** The system binds the library's GATT service; Bluetooth is on. */
    static void bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        BtSmartService service = Robolectric.setupService(BtSmartService.class);
        // Makes a bindService call for BtSmartService connect to this created instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BtSmartService.class), service.onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bluetoothOn();
    }

    @After
    public void tearDown() {
        // An open that is still running makes a later open fail, as refusesASecondOpenWhileOneRuns
        // shows, so every test ends both sessions even if it used only one.
        TelvoZoAccess.bluetoothOpenDoorDestroy2(app);
        TelvoZoAccess.bluetoothRegisterDestroy(app);
    }

    private static TelvozoGateInfo gate(String mac, int type) {
        TelvozoGateInfo gate = new TelvozoGateInfo();
        gate.setMacAddress(mac);
        // The type is narrowed to a byte; the tests pass 1 or 2, the same type as the TelvozoDoor
        // they target.
        gate.setType((byte) type);
        return gate;
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock and runs every task that falls due within the given
        // seconds.
        shadowMainLooper().idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void opensAGateByItsMacAddress() throws Exception {
        TelvozoDoor door = new TelvozoDoor(MAC, "Gate-2", 2, CARD);
        door.inRange(-60);
        Results results = new Results();
        TelvoZoAccess.bluetoothOpenDoor2(app, MOBILE, gate(MAC, 2), 5, results);
        idle(2);
        assertEquals(Arrays.asList("unlocked " + MAC), results.results);
        assertEquals(1, door.opened());
    }

    @Test
    public void opensTheGateNamedAmongSeveralInRange() throws Exception {
        TelvozoDoor named = new TelvozoDoor(MAC, "Gate-2", 2, CARD);
        TelvozoDoor other = new TelvozoDoor(OTHER_MAC, "Gate-1", 1, CARD);
        // The two doors get different values, but the open goes to Gate-2 by its name. Gate-9 is
        // in the list and matches no door, and that causes no failure.
        named.inRange(-70);
        other.inRange(-50);
        Results results = new Results();
        TelvoZoAccess.bluetoothOpenDoor2(app, MOBILE, Arrays.asList("Gate-2", "Gate-9"), true, 5, results);
        idle(3);
        assertEquals(Arrays.asList("unlocked " + MAC), results.results);
        assertEquals(1, named.opened());
        assertEquals(0, other.opened());
    }

    @Test
    public void reportsATimeoutWhenTheGateDoesNotAnswer() {
        Results results = new Results();
        // With a timeout argument of 2, nothing is reported after 1 second of idling. Failure
        // 10002 arrives once 3 seconds have passed in total, so the wait ends somewhere between 1
        // and 3 seconds of looper time.
        TelvoZoAccess.bluetoothOpenDoor2(app, MOBILE, gate(MAC, 1), 2, results);
        idle(1);
        assertEquals(0, results.results.size());
        idle(2);
        assertEquals(Arrays.asList("failed 10002"), results.results);
    }

    @Test
    public void refusesASecondOpenWhileOneRuns() throws Exception {
        new TelvozoDoor(MAC, "Gate-1", 1, CARD).inRange(-60);
        Results first = new Results();
        Results second = new Results();
        TelvoZoAccess.bluetoothOpenDoor2(app, MOBILE, gate(MAC, 1), 5, first);
        TelvoZoAccess.bluetoothOpenDoor2(app, MOBILE, gate(MAC, 1), 5, second);
        // The refusal arrives synchronously, before any idling, while the first open is still
        // pending.
        assertEquals(Arrays.asList("failed 10008"), second.results);
        idle(2);
        assertEquals(Arrays.asList("unlocked " + MAC), first.results);
        // Once the first open completes, the refused caller gets no further callback.
        assertEquals(1, second.results.size());
    }

    @Test
    public void opensOnlyForARegisteredCard() throws Exception {
        // This door is made without a card, so the first open fails with 10006. After
        // bluetoothRegister succeeds for the same MAC, the same open unlocks, and the door counts
        // only that one open.
        TelvozoDoor door = new TelvozoDoor(MAC, "Gate-1", 1);
        door.inRange(-60);
        Results results = new Results();
        TelvoZoAccess.bluetoothOpenDoor(app, MOBILE, gate(MAC, 1), 5, results);
        idle(2);
        TelvoZoAccess.bluetoothRegister(app, MOBILE, MAC, 5, results);
        idle(2);
        TelvoZoAccess.bluetoothOpenDoor(app, MOBILE, gate(MAC, 1), 5, results);
        idle(2);
        assertEquals(Arrays.asList("failed 10006", "registered", "unlocked " + MAC), results.results);
        assertEquals(1, door.opened());
    }

    @Test
    public void readsBackADoorQrCode() {
        // Round trip through the QR text: a door id with non-ASCII characters and millisecond
        // start and end times must come back unchanged.
        String qr = TelvoZoAccess.getQRCode("0101-门1", 1700000000000L, 1700086400000L);
        QRCodeInfo info = TelvoZoAccess.getQRCodeInfo(qr);
        assertEquals("0101-门1", info.getDoorId());
        assertEquals(1700000000000L, info.getStartDate());
        assertEquals(1700086400000L, info.getEndDate());
        // Changing the last two characters of the text makes getQRCodeInfo return null instead of
        // altered values.
        assertEquals(null, TelvoZoAccess.getQRCodeInfo(qr.substring(0, qr.length() - 2) + "00"));
    }

    @Test
    public void readsSixteenAndHundredTwentyEightBitServiceUuidsFromAScanRecord() {
        byte[] record = {2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF, 17, 0x07,
                (byte) 0x9E, (byte) 0xCA, (byte) 0xDC, 0x24, 0x0E, (byte) 0xE5, (byte) 0xA9, (byte) 0xE0,
                (byte) 0x93, (byte) 0xF3, (byte) 0xA3, (byte) 0xB5, 0x01, 0x00, 0x40, 0x6E, 2, 0x09, 'G', 0};
        // The short UUID comes back expanded onto the Bluetooth base UUID, and the order of the
        // list is part of what is checked.
        assertEquals(Arrays.asList(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")), BleUtils.parseUuids(record));
    }
}
