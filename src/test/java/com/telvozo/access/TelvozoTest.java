/*
 * Calls the access action of the Telvozo Cordova plugin, hosted in the Shell rule's activity, with
 * a phone number and a list of doors, and reads the answer through Plugins.Answers. The Bluetooth
 * service is bound as in TelvoZoAccessTest, and a TelvozoDoor decides what is in range. Three
 * seconds of looper time let the scan and the open finish before the answer is read. The location
 * permission decides whether the action runs at all.
 */
package com.telvozo.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import com.evletix.evletixPlugin.evletixPlugin;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import standin.TelvozoDoor;
import testutil.Plugins;
import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class TelvozoTest {
    private static final String MAC = "A1:B2:C3:D4:E5:F6";
    @Rule
    public final Shell shell = new Shell();
    private Activity activity;
    private Telvozo plugin;

    @Before
    public void setUp() {
        activity = shell.activity;
        plugin = shell.plugin("Telvozo");
        TelvoZoAccessTest.bluetoothOn();
    }

    @After
    public void tearDown() {
        TelvoZoAccess.bluetoothOpenDoorDestroy2(activity.getApplicationContext());
    }

    private Plugins.Answers access() throws Exception {
        // deviceNo holds a MAC address and deviceName the door's name. In the success test only
        // the second entry has a TelvozoDoor, and the answer names that door.
        String args = new JSONObject().put("mobile", TelvoZoAccessTest.MOBILE).put("deviceList", new JSONArray()
                .put(new JSONObject().put("deviceNo", "11:22:33:44:55:66").put("deviceName", "Gate-9"))
                .put(new JSONObject().put("deviceNo", MAC).put("deviceName", "Gate-1"))).toString();
        Plugins.Answers answers = new Plugins.Answers();
        // execute returns true once the call is accepted; the answer itself arrives later through
        // the callback.
        assertTrue(plugin.execute("access", args, answers));
        shadowMainLooper().idleFor(Duration.ofSeconds(3));
        return answers;
    }

    @Test
    public void opensTheListedDoorInRange() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TelvozoDoor door = new TelvozoDoor(MAC, "Gate-1", 1, TelvoZoAccessTest.CARD);
        door.inRange(-60);
        Plugins.Answers answers = access();
        assertTrue(answers.ok());
        // The success message is JSON text that names the opened door by deviceName and by
        // deviceId, which is its MAC.
        JSONObject opened = new JSONObject(answers.last().getMessage());
        assertEquals("Gate-1", opened.getString("deviceName"));
        assertEquals(MAC, opened.getString("deviceId"));
        assertEquals(1, door.opened());
    }

    @Test
    public void answersTheFailureMessageWhenNoDoorIsInRange() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Plugins.Answers answers = access();
        assertFalse(answers.ok());
        // When no door is in range, the call fails with this fixed message instead of staying
        // silent.
        assertEquals("未搜索到门禁", answers.message());
    }

    @Test
    public void asksForTheLocationPermissionFirst() throws Exception {
        Plugins.Answers answers = new Plugins.Answers();
        // Without the permission, execute returns false, asks for the permission and gives no
        // answer yet.
        assertFalse(plugin.execute("access", "{\"deviceList\":[]}", answers));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertEquals(0, answers.results.size());
        // the answer goes to the plugin through Cordova, with no LLing door call waiting
        evletixPlugin.currentCallbackContext = null;
        // A denial must produce no answer on the original callback.
        shell.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(0, answers.results.size());
    }
}
