/*
 * Robolectric tests of evletixPlugin's btOpenDoorMethod and getQrCode actions. LLingKeys builds
 * keys in v2 or v3 form from JSON. LLingDoor.place puts a door with an SN, an RSSI and the key it
 * accepts in range. openDoor grants fine location first, so the call goes straight to opening. The
 * denied-permission path is tested on its own.
 */
package com.evletix.evletixPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import standin.LLingDoor;
import testutil.LLingKeys;
import testutil.Plugins;
import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class EvletixPluginTest {
    @Rule
    public final Shell shell = new Shell();
    private Activity activity;
    private evletixPlugin plugin;

    @Before
    public void setUp() {
        activity = shell.activity;
        plugin = shell.plugin("evletixPlugin");
    }

    private Plugins.Answers openDoor(String keys) throws Exception {
        // Granted before execute, so no permission request interrupts the call.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Plugins.Answers answers = new Plugins.Answers();
        plugin.execute("btOpenDoorMethod", new JSONArray().put(keys), answers);
        return answers;
    }

    @Test
    public void aKnownKeyOpensItsDoorAndAnswersTheSerialNumber() throws Exception {
        String key = LLingKeys.v3("{\"SN\":\"30000000001\",\"MD\":86400,\"ED\":1}");
        LLingDoor.place("30000000001", -60, key);
        // Two keys joined by a comma. The first names an SN that no placed door has, and the
        // second matches the placed door, so the answer is the second key's SN.
        Plugins.Answers answers = openDoor(LLingKeys.v3("{\"SN\":\"39999999999\",\"MD\":60,\"ED\":1}") + "," + key);
        assertTrue(answers.ok());
        assertEquals("30000000001", answers.message());
    }

    @Test
    public void aKeyTheDoorDoesNotKnowFailsWithItsSerialNumber() throws Exception {
        // The door accepts a key with MD 60, but the caller offers the same SN with MD 86400. The
        // keys differ, so the failure message is "开门失败" followed by the SN.
        LLingDoor.place("30000000002", -60, LLingKeys.v3("{\"SN\":\"30000000002\",\"MD\":60,\"ED\":1}"));
        Plugins.Answers answers = openDoor(LLingKeys.v3("{\"SN\":\"30000000002\",\"MD\":86400,\"ED\":1}"));
        assertFalse(answers.ok());
        assertEquals("开门失败30000000002", answers.message());
    }

    @Test
    public void withoutLocationTheRequestGoesOutAndItsAnswerFailsTheCall() throws Exception {
        Plugins.Answers answers = new Plugins.Answers();
        // Location is not granted, so the plugin requests ACCESS_FINE_LOCATION with request code
        // 198 and answers nothing until the result arrives.
        plugin.execute("btOpenDoorMethod", new JSONArray().put("any"), answers);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(198, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertTrue(answers.results.isEmpty());
        // The simulated denial is what produces the failure answer.
        activity.onRequestPermissionsResult(198, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(answers.ok());
        assertEquals("用户禁止蓝牙权限", answers.message());
    }

    @Test
    public void getQrCodeListsTheDoorsOfBothKeys() throws Exception {
        // One v3 key and one v2 key, in that order.
        String keys = LLingKeys.v3("{\"SN\":\"30000000003\",\"MD\":60,\"ED\":1}") + ","
                + LLingKeys.v2("{\"SN\":\"200000003\",\"wifiPassword\":\"w\",\"effecDate\":\"1\",\"regcode\":\"r\"}");
        Plugins.Answers answers = new Plugins.Answers();
        assertTrue(plugin.execute("getQrCode", new JSONArray().put("u7").put(keys), answers));
        // Fields are separated by ';'. The first is the user id, then both SNs in key order joined
        // by a comma, then the fixed values this test pins as 3;5;0;123456AA;1.
        assertEquals("u7;30000000003,200000003;3;5;0;123456AA;1", answers.message());
    }
}
