package com.torlerel.hisenseplus.home.smartactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.smartmodel.DeviceModel;
import com.torlerel.hisenseplus.home.smartwebapi.GetDeviceLogicStatusListAPI;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import standin.SmartHomeCloud;
import testutil.DeviceList;
import testutil.SmartHome;

/** Each device screen, opened from its tile on the device list, against the cloud and LAN stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * These are the drawable resources of a key shown off and shown on; the curtain's open and
     * close images use the same pair.
     */
    private static final int OFF = R.mipmap.btn_switch_openclose_nor;
    private static final int ON = R.mipmap.btn_switch_openclose_press;
    private DeviceList list;

    @Before
    public void setUp() throws Exception {
        SmartHomeCloud.start();
        list = new DeviceList().open();
    }

    /** the device's state statusValue, as the cloud reports it */
    private int state(DeviceModel device, int statusValue) {
        // The API is given a one-element JSON device list, and the reply's first deviceStatusList
        // entry holds that device's statuses.
        GetDeviceLogicStatusListAPI api = new GetDeviceLogicStatusListAPI(RuntimeEnvironment.getApplication());
        api.setDeviceList("[{\"wifiId\":\"" + device.getWifiId() + "\",\"deviceId\":\"" + device.getDeviceId() + "\"}]");
        try {
            JSONArray states = SmartHome.call(api, false).getJSONArray("deviceStatusList").getJSONObject(0).getJSONArray("deviceStatus");
            for (int i = 0; i < states.length(); i++) {
                // The statusParamValue of the entry whose statusValue matches is returned, or -1
                // when the device has no such status. Any failure becomes an unchecked exception
                // so the method can be used inside wait lambdas.
                if (states.getJSONObject(i).getInt("statusValue") == statusValue) {
                    return states.getJSONObject(i).getInt("statusParamValue");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return -1;
    }

    private static int image(Activity screen, int id) {
        // getCreatedFromResId gives the resource id the ImageView's drawable was loaded from,
        // which is compared with ON and OFF.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** how many status replies containing the text the device screens have handled */
    private static long statusReplies(String text) {
        // Only success-listener lines on tag WWW that contain the text are counted, so a rising
        // count shows that one more reply was handled.
        return ShadowLog.getLogsForTag("WWW").stream().filter(l -> l.msg.startsWith("GetDeviceLogicStatusListListener---onSuccess>>>")
                && l.msg.contains(text)).count();
    }

    @Test
    public void screensStayOpenWhenTheStatusReplyLacksTheDevice() throws Exception {
        for (String type : new String[] {"006", "008", "009", "010", "029", "035", "039", "055"}) {
            Intent intent = list.tap(type).intent;
            // the device is gone from the cloud meanwhile: its status list comes back empty
            SmartHomeCloud.removeDevice(intent.getStringExtra("wifiId"), intent.getStringExtra("deviceId"));
            // The count is taken again on each pass, so each screen's wait depends on its own
            // reply and not on the replies of screens opened earlier.
            long before = statusReplies("\"deviceStatusList\":[]");
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            SmartHome.waitFor("the empty status of " + type, () -> statusReplies("\"deviceStatusList\":[]") > before);
        }
        // a failing server's error page, without "response"
        SmartHomeCloud.failNext("getDeviceLogicStatusList");
        list.open("009");
        SmartHome.waitFor("the error page", () -> statusReplies("internal server error") > 0);
    }

    @Test
    public void oneTwoAndThreeGangSwitchesToggleEachGang() throws Exception {
        // Each row holds a subtype, its gang views in order, and the status value of each gang.
        // For example, the 009 switch has yilu on status 2 and erlu on status 3.
        Object[][] switches = {{"008", new int[] {R.id.yilu}, new int[] {0}},
                {"009", new int[] {R.id.yilu, R.id.erlu}, new int[] {2, 3}},
                {"010", new int[] {R.id.yilu, R.id.erlu, R.id.sanlu}, new int[] {5, 6, 7}}};
        for (Object[] s : switches) {
            DeviceModel device = list.device((String) s[0]);
            int[] gangs = (int[]) s[1];
            int[] states = (int[]) s[2];
            // the first gang is on, the others off
            SmartHomeCloud.setStatus(device.getWifiId(), device.getDeviceId(), states[0], 1);
            Activity screen = list.open((String) s[0]);
            SmartHome.waitFor("the state of " + s[0], () -> image(screen, gangs[0]) == ON);
            for (int g = 0; g < gangs.length; g++) {
                screen.findViewById(gangs[g]).performClick();
                // Clicking the first gang turns it off to 0 and clicking any other gang turns it
                // on to 1. For the 010 switch, clicking erlu should take status 6 to 1 in the
                // cloud.
                int now = g == 0 ? 0 : 1;
                // The image changes at once on click, while the cloud value is awaited because the
                // command reaches the cloud afterwards.
                assertEquals(s[0] + " gang " + g, now == 1 ? ON : OFF, image(screen, gangs[g]));
                int state = states[g];
                SmartHome.waitFor(s[0] + " gang " + g + " in the cloud", () -> state(device, state) == now);
            }
        }
    }

    @Test
    public void curtainOpensClosesAndStops() throws Exception {
        DeviceModel curtain = list.device("006");
        Activity screen = list.open("006");
        SmartHome.waitFor("the closed curtain", () -> image(screen, R.id.switch_close_iv) == ON);
        // Each step clicks a control and expects status 9 to become 1 for open, 0 for close and 2
        // for stop. Afterwards only the clicked control shows its pressed image.
        int[][] steps = {{R.id.switch_open_iv, 1}, {R.id.switch_close_iv, 0}, {R.id.switch_stop_iv, 2}};
        for (int[] step : steps) {
            screen.findViewById(step[0]).performClick();
            SmartHome.waitFor("curtain state " + step[1], () -> state(curtain, 9) == step[1]);
            assertEquals(step[0] == R.id.switch_open_iv ? ON : OFF, image(screen, R.id.switch_open_iv));
            assertEquals(step[0] == R.id.switch_close_iv ? ON : OFF, image(screen, R.id.switch_close_iv));
            assertEquals(step[0] == R.id.switch_stop_iv ? R.mipmap.btn_switch_stop_press : R.mipmap.btn_switch_stop_nor,
                    image(screen, R.id.switch_stop_iv));
        }
    }

    @Test
    public void airDetectorShowsItsValuesAndGrades() throws Exception {
        DeviceModel detector = list.device("055");
        SmartHomeCloud.setStatus(detector.getWifiId(), detector.getDeviceId(), 4, 2);
        SmartHomeCloud.setStatus(detector.getWifiId(), detector.getDeviceId(), 1, 1200);
        Activity screen = list.open("055");
        SmartHome.waitFor("the values", () -> text(screen, R.id.co2_value).equals("1200"));
        assertEquals("空气检测仪", text(screen, R.id.title));
        assertEquals("35", text(screen, R.id.pm2_5_value));
        assertEquals("轻度污染", text(screen, R.id.pm2_5_level));
        // The four-digit CO2 value "1200" is shown horizontally squeezed, at a text scale of 0.6.
        assertEquals(0.6f, ((TextView) screen.findViewById(R.id.co2_value)).getTextScaleX(), 0.001f);
        assertEquals("优", text(screen, R.id.co2_level));
        assertEquals("23.5", text(screen, R.id.temp_value));
        assertEquals("40", text(screen, R.id.humi_value));
    }

    @Test
    public void microSwitchesShowTheirState() throws Exception {
        DeviceModel one = list.device("039");
        DeviceModel two = list.device("035");
        // The one-key 039 switch gets status 0 set to 1, and the two-key 035 switch gets status 3
        // set to 1, which should light only its second key.
        SmartHomeCloud.setStatus(one.getWifiId(), one.getDeviceId(), 0, 1);
        SmartHomeCloud.setStatus(two.getWifiId(), two.getDeviceId(), 3, 1);
        Activity first = list.open("039");
        SmartHome.waitFor("the one-key micro-switch on", () -> image(first, R.id.yilu) == ON);
        Activity second = list.open("035");
        SmartHome.waitFor("the second key on", () -> image(second, R.id.erlu) == ON);
        assertEquals(OFF, image(second, R.id.yilu));
    }

    @Test
    public void gatewayPairsTheWaitingDeviceIntoTheHome() throws Exception {
        // The gateway is told that a 008 switch is waiting to pair. Operating the pairing and then
        // exiting should add it as a tenth tile at position 9.
        SmartHomeCloud.waitForPairing(list.device("029").getWifiId(), "008", "单路开关");
        Activity gateway = list.open("029");
        gateway.findViewById(R.id.operate_iv).performClick();
        gateway.findViewById(R.id.exit_iv).performClick();
        list.returnFrom(gateway);
        list.waitForTiles(10);
        assertEquals("单路开关 在线", list.tile(9));
    }

    @Test
    public void gatewayIsRemovedFromTheHome() throws Exception {
        Activity gateway = list.open("029");
        // Removing the gateway finishes its screen once the cloud confirms, and the list then
        // drops from 9 tiles to 8.
        gateway.findViewById(R.id.deleteTv).performClick();
        SmartHome.waitFor("the removal", gateway::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        list.returnFrom(gateway);
        list.waitForTiles(8);
        assertEquals(-1, list.index("029"));
    }

    @Test
    public void deviceIsRemovedThroughItsGateway() throws Exception {
        Activity screen = list.open("008");
        screen.findViewById(R.id.deleteTv).performClick();
        // Unlike the gateway, the device screen finishes at once on delete, and it sets result
        // code 906 for the list.
        assertTrue(screen.isFinishing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(906, shadowOf(screen).getResultCode());
        list.returnFrom(screen);
        list.waitForTiles(8);
        assertEquals(-1, list.index("008"));
    }

    @Test
    public void sixKeyPanelAssignsASceneToAKeyAndClearsIt() throws Exception {
        Intent panelIntent = list.tap("007").intent;
        // The panel's controller is kept so it can be paused and resumed, which makes it reload
        // its keys after a scene is picked.
        ActivityController<ScenescenepanelSixActivity> panel = Robolectric.buildActivity(ScenescenepanelSixActivity.class, panelIntent).setup();
        TextView key2 = panel.get().findViewById(R.id.two_tv);
        SmartHome.waitFor("the empty keys", () -> text(panel.get(), R.id.six_tv).equals("无场景"));

        // Tapping the second key's image opens the scene list, which has to show its 3 rows before
        // one can be picked.
        panel.get().findViewById(R.id.two_iv).performClick();
        GetSceneListActivity scenes = Robolectric.buildActivity(GetSceneListActivity.class,
                shadowOf(panel.get()).getNextStartedActivity()).setup().get();
        ListView rows = scenes.findViewById(R.id.scene_lv);
        SmartHome.waitFor("the scenes", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // Picking row 1 assigns that scene to the second key. The key then shows the scene's name
        // and the default scene image, and the first key stays empty.
        shadowOf(rows).performItemClick(1);
        SmartHome.waitFor("the assignment", scenes::isFinishing);
        panel.pause().resume();
        SmartHome.waitFor("the key's scene", () -> key2.getText().toString().equals("回家"));
        assertEquals(R.mipmap.default_scene, image(panel.get(), R.id.two_iv));
        assertEquals("无场景", text(panel.get(), R.id.one_tv));

        panel.get().findViewById(R.id.two_iv).performClick();
        GetSceneListActivity again = Robolectric.buildActivity(GetSceneListActivity.class,
                shadowOf(panel.get()).getNextStartedActivity()).setup().get();
        ListView rows2 = again.findViewById(R.id.scene_lv);
        SmartHome.waitFor("the scenes", () -> rows2.getAdapter() != null && rows2.getAdapter().getCount() == 3);
        // Picking row 0 of the same list clears the key again, so after the next resume it shows
        // the empty label.
        shadowOf(rows2).performItemClick(0);
        SmartHome.waitFor("the clearing", again::isFinishing);
        panel.pause().resume();
        SmartHome.waitFor("the emptied key", () -> key2.getText().toString().equals("无场景"));
    }
}
