package com.torlerel.hisenseplus.home.smartactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.hismart.easylink.localjni.WiFiInfo;
import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.base.MyApplication;
import com.torlerel.hisenseplus.home.smartmodel.DeviceModel;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import standin.PushStreamStandIn;
import standin.SmartHomeCloud;
import testutil.DeviceList;
import testutil.SmartHome;

/** The device list: the home's devices, switching homes, adding a gateway, the push messages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private DeviceList list;

    @Before
    public void setUp() throws Exception {
        SmartHomeCloud.start();
        list = new DeviceList();
    }

    private ListView homePopup() throws InterruptedException {
        // Tapping the home title opens the popup, and the wait captures its homeLv list view once
        // the popup window and its content exist.
        list.activity.findViewById(R.id.homeTv).performClick();
        ListView[] popup = new ListView[1];
        SmartHome.waitFor("the home popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                        .findViewById(R.id.homeLv)) != null);
        return popup[0];
    }

    /** Picks the gateway's row on the search screen, once the LAN search has found it. */
    private static void pickGateway(SearchActivity search, String wifiId) throws InterruptedException {
        ListView found = search.findViewById(R.id.listview);
        // The row starts at -1 so the wait keeps going until the search has listed the gateway;
        // the adapter is checked for null because it may not be set yet.
        int[] row = {-1};
        SmartHome.waitFor("the gateway " + wifiId, () -> {
            for (int i = 0; found.getAdapter() != null && i < found.getAdapter().getCount(); i++) {
                // The loop keeps the last row whose DID matches, so if the same id were listed
                // twice the later row would be picked.
                row[0] = ((WiFiInfo) found.getAdapter().getItem(i)).DID.equals(wifiId) ? i : row[0];
            }
            return row[0] >= 0;
        });
        shadowOf(found).performItemClick(row[0]);
    }

    @Test
    public void showsAnOfflineDeviceAsOfflineAndKeepsItsScreenClosed() throws Exception {
        for (DeviceModel d : list.devices()) {
            // Only the subtype 008 devices get this cloud status, and the test then expects only
            // that tile to read offline while the 009 tile stays online.
            if (d.getDeviceSubTypeCode().equals("008")) {
                SmartHomeCloud.setStatus(d.getWifiId(), d.getDeviceId(), 1, 0);
            }
        }
        list.open();
        int i = list.index("008");
        SmartHome.waitFor("the offline tile", () -> list.tile(i).equals("单路开关 离线"));
        assertEquals("二路开关 在线", list.tile(list.index("009")));

        // tap returns null when no activity was started, so the offline device's screen stays
        // closed and a toast explains why.
        assertNull(list.tap("008"));
        assertEquals("离线状态下不可使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachDeviceTypeOpensItsOwnScreenForRequest906() throws Exception {
        list.open();
        // Each pair maps a subtype code to the simple class name of the screen it opens; the full
        // name is built from this test's own package.
        String[][] screens = {{"006", "CurtaincontrollerActivity"}, {"007", "ScenescenepanelSixActivity"},
                {"008", "SwitchFirstActivity"}, {"009", "SwitchSecondActivity"}, {"010", "SwitchThirdActivity"},
                {"029", "GatewayActivity"}, {"035", "BindSwitchSecondActivity"}, {"039", "BindSwitchFirstActivity"},
                {"055", "AirDetectorActivity"}};
        for (String[] s : screens) {
            DeviceModel device = list.device(s[0]);
            ShadowActivity.IntentForResult started = list.tap(s[0]);
            // The subtype code is the assertion message, so a failure names the device type that
            // opened the wrong screen.
            assertEquals(s[0], getClass().getPackage().getName() + "." + s[1], started.intent.getComponent().getClassName());
            assertEquals(906, started.requestCode);
            assertEquals(list.homeId, started.intent.getIntExtra("homeId", 0));
            assertEquals(device.getWifiId(), started.intent.getStringExtra("wifiId"));
            assertEquals(device.getDeviceId(), started.intent.getStringExtra("deviceId"));
            assertEquals(device.getDeviceNickName(), started.intent.getStringExtra("displayName"));
        }
    }

    @Test
    public void popupSwitchesToAnotherHomeAndBack() throws Exception {
        list.open();
        SmartHome.newHome(list.activity, "Second");
        ListView homes = homePopup();
        // With two homes the popup lists 3 entries, and position 1 is the second home. With one
        // home, position 1 is the home-management entry, as the next test shows.
        assertEquals(3, homes.getAdapter().getCount());
        shadowOf(homes).performItemClick(1);
        TextView title = list.activity.findViewById(R.id.homeTv);
        assertEquals("Second", title.getText().toString());
        // The new home has no tiles, and switching back to the first home brings back its 9.
        list.waitForTiles(0);

        shadowOf(homePopup()).performItemClick(0);
        assertEquals("Home " + list.phone, title.getText().toString());
        list.waitForTiles(9);
    }

    @Test
    public void switchingToAHomeWithoutShownDevicesEmptiesTheGrid() throws Exception {
        list.open();
        int second = SmartHome.newHome(list.activity, "Second");
        // The second home does get a device, type 001, but the grid still empties, so that device
        // is not shown as a tile.
        SmartHomeCloud.addDevice(second, "wifi-plug-" + list.phone, "001", "智能插座");
        shadowOf(homePopup()).performItemClick(1);
        SmartHome.waitFor("the emptied grid", () -> list.grid.getCount() == 0);
    }

    @Test
    public void popupOpensHomeManagementAndTheHomeStaysChosen() throws Exception {
        list.open();
        ListView homes = homePopup();
        // getView is called for row 1 to read the label the popup gives the home-management entry.
        assertEquals("家庭管理", ((TextView) homes.getAdapter().getView(1, null, homes).findViewById(R.id.textView1)).getText());
        shadowOf(homes).performItemClick(1);
        assertEquals(HomeManagerActivity.class.getName(),
                shadowOf(list.activity).getNextStartedActivity().getComponent().getClassName());

        // After home management was opened, the add button still starts the gateway guide for a
        // result.
        list.activity.findViewById(R.id.add_ll).performClick();
        assertEquals(GatewayToastActivity.class.getName(),
                shadowOf(list.activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void gatewayFoundOnTheLanIsBoundToTheHome() throws Exception {
        String wifiId = "wifi-new-" + list.phone;
        SmartHomeCloud.plugGateway(wifiId, "gw-new");
        list.open();
        list.activity.findViewById(R.id.add_ll).performClick();
        ShadowActivity.IntentForResult guide = shadowOf(list.activity).getNextStartedActivityForResult();
        assertEquals(906, guide.requestCode);
        // Robolectric does not start activities on its own, so the guide is built from the intent
        // the list started.
        GatewayToastActivity toast = Robolectric.buildActivity(GatewayToastActivity.class, guide.intent).setup().get();
        toast.findViewById(R.id.nextTv).performClick();
        Intent searchIntent = shadowOf(toast).getNextStartedActivity();
        assertTrue(toast.isFinishing());
        // FLAG_ACTIVITY_FORWARD_RESULT lets the search's result go to the list's request 906,
        // because the guide finishes as soon as it starts the search.
        assertTrue((searchIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        pickGateway(search, wifiId);
        search.findViewById(R.id.confirm_tv).performClick();
        SmartHome.waitFor("the bind dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The bind dialog's name field is prefilled with the gateway's device id, and the positive
        // button performs the bind.
        assertEquals("gw-new", ((TextView) dialog.findViewById(R.id.editText)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SmartHome.waitFor("the bind", search::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(906, shadowOf(search).getResultCode());

        // the guide forwarded the search's result to the list's request 906
        shadowOf(list.activity).receiveResult(guide.intent, 906, shadowOf(search).getResultIntent());
        list.waitForTiles(10);
        assertEquals("gw-new", ((DeviceModel) list.grid.getAdapter().getItem(9)).getDeviceId());
        assertEquals("智能网关 在线", list.tile(9));
    }

    @Test
    public void gatewayWithAnOutdatedBindingIsUpdatedThenBoundAsPicked() throws Exception {
        String outdated = "wifi-old-" + list.phone;
        // The gateway's binding in the cloud is outdated, and the search has to update it before
        // it can bind.
        SmartHomeCloud.plugOutdatedGateway(outdated, "gw-old");
        // another gateway on the LAN, which reports after the picked one
        SmartHomeCloud.plugGateway("wifi-later-" + list.phone, "gw-later");
        list.open();
        // The search is opened directly with only the homeId extra, skipping the guide.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("homeId", list.homeId)).setup().get();
        pickGateway(search, outdated);
        search.findViewById(R.id.confirm_tv).performClick();
        SmartHome.waitFor("the bind dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("更新绑定关系后绑定", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("gw-old", ((TextView) dialog.findViewById(R.id.editText)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SmartHome.waitFor("the bind", search::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Counting matching rows checks that the picked gateway is bound exactly once and that the
        // later gateway did not take its place.
        int bound = 0;
        for (DeviceModel d : list.devices()) {
            bound += d.getWifiId().equals(outdated) && d.getDeviceId().equals("gw-old") ? 1 : 0;
        }
        assertEquals(1, bound);
    }

    @Test
    public void searchBindsOnlyAPickedGatewayThatNoHomeHas() throws Exception {
        list.open();
        String bound = list.device("029").getWifiId();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("homeId", list.homeId)).setup().get();
        // Confirming before any row is picked only shows a toast and keeps the search open.
        search.findViewById(R.id.confirm_tv).performClick();
        assertEquals("请选择网关", ShadowToast.getTextOfLatestToast());

        // Picking the gateway already on this list's home makes the search finish with a refusal
        // toast, and no bind dialog is ever shown.
        pickGateway(search, bound);
        search.findViewById(R.id.confirm_tv).performClick();
        SmartHome.waitFor("the refusal", search::isFinishing);
        assertEquals("设备已经与其他家庭绑定", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void publishedHomeDeletedMessageShowsItsNotification() throws Exception {
        list.open();
        // The push channel is the customer id held by MyApplication.reply, and the wait makes sure
        // the list has subscribed before anything is published.
        String channel = MyApplication.reply.getCustomerId();
        SmartHome.waitFor("the push subscription", () -> PushStreamStandIn.subscribers(channel) > 0);
        // The content field holds JSON as an escaped string inside the message, and the whole
        // message is Base64-encoded before it is published.
        String message = "{\"formatId\":\"1\",\"msgTypeCode\":\"home_delhome\",\"msgType\":1,"
                + "\"content\":\"{\\\"title\\\":\\\"家庭已删除\\\",\\\"text\\\":\\\"Home 1 was deleted\\\"}\"}";
        PushStreamStandIn.publish(channel, Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8)));

        NotificationManager manager = (NotificationManager) list.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 10001, and its title and text come from the inner
        // content JSON.
        SmartHome.waitFor("the notification", () -> shadowOf(manager).getNotification(10001) != null);
        Notification shown = shadowOf(manager).getNotification(10001);
        assertEquals("家庭已删除", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Home 1 was deleted", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
    }

    @Test
    public void closingTheListEndsItsPushSubscription() throws Exception {
        // The activity is built here rather than through the helper so the test keeps its
        // controller and can drive it through pause, stop and destroy.
        ActivityController<DeviceListActivity> screen = Robolectric.buildActivity(DeviceListActivity.class,
                new Intent().putExtra("phone", list.phone)).setup();
        String channel = MyApplication.reply.getCustomerId();
        SmartHome.waitFor("the push subscription", () -> PushStreamStandIn.subscribers(channel) > 0);
        screen.pause().stop().destroy();
        SmartHome.waitFor("the end of the subscription", () -> PushStreamStandIn.subscribers(channel) == 0);
    }

    @Test
    public void refusedPushChannelRequestLeavesTheListWorking() throws Exception {
        // the cloud refuses get-msg-and-channels without a customerId
        MyApplication.reply.setCustomerId("");
        list.open();
        // The refusal shows up only as a log line on tag WWW whose reply contains errorDesc. After
        // it, the tiles must still read normally.
        SmartHome.waitFor("the channel reply", () -> ShadowLog.getLogsForTag("WWW").stream()
                .anyMatch(l -> l.msg.startsWith("GetMsgAndChannels--onSuccess>>>") && l.msg.contains("errorDesc")));
        assertEquals("二路开关 在线", list.tile(list.index("009")));
    }
}
