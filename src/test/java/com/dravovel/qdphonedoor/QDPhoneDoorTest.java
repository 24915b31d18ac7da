/*
 * Robolectric tests of the QDPhoneDoor plugin's openBlueDoor action. Each test places a door in
 * BLE range, or none, and calls the action with a key string and a user id. It then lets the main
 * looper run six simulated seconds and checks the answer. setUp turns on BLE support and the
 * adapter so that scanning can begin.
 */
package com.dravovel.qdphonedoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import com.welvetec.provider.opendoor.bean.QDAccessResult;
import java.time.Duration;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.QdDoor;
import testutil.Plugins;
import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class QDPhoneDoorTest {
    @Rule
    public final Shell shell = new Shell();
    private static final String MAC = "A1:B2:C3:D4:E5:F6";
    private QDPhoneDoor plugin;

    @Before
    public void setUp() {
        Activity activity = shell.activity;
        plugin = shell.plugin("QDPhoneDoor");
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With the adapter disabled, BleScanner would finish at once without scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private Plugins.Answers openBlueDoor(String keys, String userId) throws Exception {
        Plugins.Answers answers = new Plugins.Answers();
        assertTrue(plugin.execute("openBlueDoor", new JSONArray().put(keys).put(userId), answers));
        // Runs timed work posted to the main looper within six simulated seconds, such as a scan
        // timeout, before the answers are read.
        shadowMainLooper().idleFor(Duration.ofSeconds(6));
        return answers;
    }

    @Test
    public void opensADoorInRangeForAUserItKnows() throws Exception {
        // A door with this MAC that knows user 42, heard at -60 dBm.
        new QdDoor(MAC, 42L).inBleRange(-60);
        Plugins.Answers answers = openBlueDoor(MAC, "42");
        assertTrue(answers.ok());
        // On success the answer carries the opened door's MAC.
        assertEquals(MAC, answers.message());
    }

    @Test
    public void answersTheDoorErrorForAnAbsentOrUnknownDoorOrUser() throws Exception {
        // No door in range at all gives the not-found error.
        assertEquals(QDAccessResult.ERROR_NO_FIND_DEVICE.getErrMsg(), openBlueDoor(MAC, "42").message());
        new QdDoor("11:22:33:44:55:66", 42L).inBleRange(-60);
        // A door is in range but its MAC differs from the requested one, which gives the
        // no-authorize error.
        Plugins.Answers unknownDoor = openBlueDoor(MAC, "42");
        assertFalse(unknownDoor.ok());
        assertEquals(QDAccessResult.ERROR_NO_FIND_DEVICE_NOAUTHORIZE.getErrMsg(), unknownDoor.message());
        // The right door is in range but user 7 is not known to it, so opening fails.
        assertEquals(QDAccessResult.ERROR_OPEN_DOOR_FAILURE.getErrMsg(), openBlueDoor("11:22:33:44:55:66", "7").message());
    }

    @Test
    public void refusesAnEmptyDoorList() throws Exception {
        Plugins.Answers answers = openBlueDoor("", "42");
        assertFalse(answers.ok());
        // An empty key string is refused with the argument error, before anything is scanned.
        assertEquals("Expected one non-empty string argument.", answers.message());
    }
}
