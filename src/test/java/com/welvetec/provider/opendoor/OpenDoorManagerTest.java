/*
 * Drives OpenDoorManager on the Robolectric application with the default Bluetooth adapter
 * enabled, against QdDoor objects that put a door with a given MAC in BLE or Wi-Fi range at a
 * given signal strength. Scanning is checked first by reading getScanResults and then through an
 * IScanDeviceCallback. Opening is checked with the BLE system feature off, so it must go over
 * Wi-Fi. Card numbers are written, read and deleted through executeStandaloneCard. Main-looper
 * idling runs the manager's posted callbacks and advances its scan timer.
 */
package com.welvetec.provider.opendoor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import com.welvetec.provider.opendoor.bean.ScanResult;
import com.welvetec.provider.opendoor.bundle.OpenDoorBundle;
import com.welvetec.provider.opendoor.bundle.StandaloneCardBundle;
import com.welvetec.provider.opendoor.callback.IScanDeviceCallback;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.QdDoor;

@RunWith(RobolectricTestRunner.class)
public class OpenDoorManagerTest {
    private static final String MAC = "A1:B2:C3:D4:E5:F6";
    private Application app;
    private OpenDoorManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = new OpenDoorManager(app);
        // Turned on before each test so scans and BLE operations find an enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void scanListsTheDoorsWithTheirSignal() throws Exception {
        // getScanResults is empty before any scan has run.
        assertEquals(0, manager.getScanResults().size());
        new QdDoor(MAC).inBleRange(-55);
        new QdDoor("11:22:33:44:55:66").inBleRange(-70);
        manager.startScan(3000);
        // idle() runs only the tasks that are due now, so both doors are listed before the 3000 ms
        // scan window has passed.
        shadowMainLooper().idle();
        Map<String, Integer> found = new HashMap<>();
        // Keys the results by address, so the check does not depend on the order in which doors
        // were found.
        for (ScanResult result : manager.getScanResults()) found.put(result.device.getAddress(), result.rssi);
        Map<String, Integer> expected = new HashMap<>();
        expected.put(MAC, -55);
        expected.put("11:22:33:44:55:66", -70);
        assertEquals(expected, found);

        StringBuilder events = new StringBuilder();
        manager.startScan(3000, new IScanDeviceCallback() {
            @Override
            public void onScanResult(ScanResult scanResult) {
                events.append("found ");
            }

            @Override
            public void onScanFinish() {
                events.append("finished");
            }
        });
        // Advancing the clock 3 seconds reaches the end of the 3000 ms scan, so the finish
        // callback follows the two results: "found found finished".
        shadowMainLooper().idleFor(Duration.ofSeconds(3));
        assertEquals("found found finished", events.toString());
    }

    @Test
    public void opensOverWifiWhereBleIsMissing() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // The door is built for user 42, matching setAppUserId(42) below; try-with-resources
        // closes it at the end.
        try (QdDoor door = new QdDoor(MAC, 42L)) {
            door.inWifiRange(app, -50);
            BlockingQueue<String> results = new LinkedBlockingQueue<>();
            // The callback receives the MAC and the result, and the queue hands them to the test
            // thread.
            manager.openDoor(new OpenDoorBundle.OpenDoorBundleBuilder().setAppUserId(42).addDeviceBundle(MAC, -100, 5000, null)
                    .build(), (mac, result) -> results.add(mac + " " + result));
            // Waits up to 20 seconds; poll returns null on timeout, which fails the equality.
            assertEquals(MAC + " SUCCESS", results.poll(20, TimeUnit.SECONDS));
        }
    }

    @Test
    public void readsWritesAndDeletesTheCardsOfADoor() throws Exception {
        QdDoor door = new QdDoor(MAC);
        door.inBleRange(-60);
        // Acks read "operation result cardNo": a write is operation 2 and reports card 0, and both
        // numbers are stored in order.
        assertEquals("2 SUCCESS 0", card(StandaloneCardBundle.OPERATION_WRITE_CARD_NO, 1001L, 1002L));
        assertEquals(Arrays.asList(1001L, 1002L), door.cards());
        // A read (operation 1) reports the first stored card, 1001.
        assertEquals("1 SUCCESS 1001", card(StandaloneCardBundle.OPERATION_READ_CARD_NO));
        // A delete (operation 3) reports card 0 and leaves only 1002, which the next read returns.
        assertEquals("3 SUCCESS 0", card(StandaloneCardBundle.OPERATION_DELETE_CARD_NO, 1001L));
        assertEquals("1 SUCCESS 1002", card(StandaloneCardBundle.OPERATION_READ_CARD_NO));
        assertEquals(Arrays.asList(1002L), door.cards());
    }

    /**
     * Builds a card bundle for MAC, idles the main looper so the callback has run, and returns the
     * ack text; it returns an empty string if no callback came.
     */
    private String card(int operation, Long... cardNos) {
        StringBuilder ack = new StringBuilder();
        manager.executeStandaloneCard(new StandaloneCardBundle.StandaloneCardBundleBuilder().setOperation(operation)
                        .setMac(MAC).setCardNos(Arrays.asList(cardNos)).build(),
                (op, result, cardNo) -> ack.append(op).append(' ').append(result).append(' ').append(cardNo));
        shadowMainLooper().idle();
        return ack.toString();
    }
}
