/*
 * Checks that gotoSmartHome goes straight to DeviceListActivity for a registered phone whose
 * password is saved in the shared preferences named after it. This holds even when MyApplication
 * has no sign-on reply. The test prepares the account and one home through SmartHome, clears the
 * reply and saves the password. It then follows the started intent and reads the device grid once
 * it has loaded.
 */
package com.torlerel.hisenseplus.home.utils;

import static org.junit.Assert.assertEquals;
import static testutil.Screens.next;
import static testutil.Screens.open;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.base.MyApplication;
import com.torlerel.hisenseplus.home.smartactivity.DeviceListActivity;
import com.torlerel.hisenseplus.home.smartactivity.MineActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.SmartHomeCloud;
import testutil.SmartHome;

/** The smart-home section's entry: a phone number from the web side leads to the right screen. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeUtilTest {
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        SmartHomeCloud.start();
        caller = Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    @Test
    public void knownUserWithSavedPasswordGoesToTheDeviceListOfTheirHome() throws Exception {
        String phone = SmartHome.newPhone();
        SmartHome.register(phone, "secret1");
        SmartHome.signOn(phone, "secret1");
        SmartHome.newHome(caller, "My home");
        // With the reply cleared, reaching the device list rests on the saved password, not on the
        // earlier sign-on.
        MyApplication.reply = null;
        new SharepreferenceUtil(caller, phone).commitString("password", "secret1");

        SmartHomeUtil.getSmartHome().gotoSmartHome(caller, phone);
        DeviceListActivity list = open(DeviceListActivity.class, next(caller, DeviceListActivity.class));
        GridView grid = list.findViewById(R.id.gridview);
        TextView home = list.findViewById(R.id.homeTv);
        // A new home lists nine devices. The grid fills later, so the test waits for both the
        // adapter and that count.
        SmartHome.waitFor("the devices", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            // Each tile shows the device's name in textView2 and its online state in textView3.
            shown.add(((TextView) tile.findViewById(R.id.textView2)).getText() + " "
                    + ((TextView) tile.findViewById(R.id.textView3)).getText());
        }
        // The header shows the name of the home made above.
        assertEquals("My home", home.getText().toString());
        assertEquals(Arrays.asList("智能网关 在线", "窗帘控制器 在线", "六键场景面板 在线", "单路开关 在线", "二路开关 在线",
                "三路开关 在线", "二路微动开关 在线", "单路微动开关 在线", "空气检测仪 在线"), shown);
    }
}
