/*
 * Drives the home screens under Robolectric against SmartHomeCloud, with a newly registered
 * account signed on before each test. Homes are set up either through the screens or directly
 * through the web API helpers (newHome, invitation, homes). Each test then checks what the screens
 * show or start, and what GetHomeListAPI reports afterwards. Screen hops are followed with
 * Screens.next, which takes the intent an activity started, and Screens.open, which launches that
 * activity from it. The zxing scanner and encoder never run: their results are fed back with
 * receiveResult. Tests that need a second user call signOn again after the owner has made a home,
 * and expect later calls to act as that new account.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Screens.next;
import static testutil.Screens.open;
import static testutil.Screens.type;
import static testutil.Screens.waitForToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.encode.EncodeActivity;
import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.smartmodel.HomeModel;
import com.torlerel.hisenseplus.home.smartwebapi.GetHomeListAPI;
import com.torlerel.hisenseplus.home.smartwebapi.GetHomeQrCodeSessionKeyAPI;
import com.torlerel.hisenseplus.home.smartwebapi.JoinHomeByQrCodeAPI;
import java.util.ArrayList;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import standin.SmartHomeCloud;
import testutil.SmartHome;

/** A signed-on user's homes: create, join by QR, invite, list, delete, leave. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Before
    public void setUp() throws Exception {
        SmartHomeCloud.start();
        // signOn registers a new phone number for every test, so each test starts from an account
        // with no homes. The zero-count assertions below rely on that.
        signOn();
    }

    /** A new account, signed on. */
    private static void signOn() {
        String phone = SmartHome.newPhone();
        SmartHome.register(phone, "secret1");
        SmartHome.signOn(phone, "secret1");
    }

    private static int newHome(String name) throws Exception {
        return SmartHome.newHome(RuntimeEnvironment.getApplication(), name);
    }

    private static JSONArray homes() throws Exception {
        // Across these tests, read requests are called with false and requests that change data
        // with true. The home list comes back under homeList in the reply JSON.
        return SmartHome.call(new GetHomeListAPI(RuntimeEnvironment.getApplication()), false).getJSONArray("homeList");
    }

    /** The text an owner's invitation QR code holds. */
    private static String invitation(int homeId) throws Exception {
        GetHomeQrCodeSessionKeyAPI api = new GetHomeQrCodeSessionKeyAPI(RuntimeEnvironment.getApplication());
        api.setHomeId(homeId);
        return "home://" + SmartHome.call(api, false).getString("sessionKey") + "&" + homeId;
    }

    private static Intent scanned(String text) {
        // Stands in for the zxing scanner's result intent: the scanned text goes under SCAN_RESULT
        // and its format under SCAN_RESULT_FORMAT.
        return new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
    }

    /** Home management once its list has loaded n rows. */
    private static ActivityController<HomeManagerActivity> homeManager(int rows) throws Exception {
        // setup() runs create, start and resume, which begins the list load. The adapter shows up
        // later, so the wait polls until it exists and has exactly the expected number of rows.
        ActivityController<HomeManagerActivity> controller = Robolectric.buildActivity(HomeManagerActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.homeLv);
        SmartHome.waitFor("the homes", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return controller;
    }

    /** Taps a row of home management and opens the home's info screen it starts. */
    private static HomeInfoActivity homeInfo(HomeManagerActivity manager, int row) throws Exception {
        ListView list = manager.findViewById(R.id.homeLv);
        // performItemClick needs a row view, so one is built from the adapter. The row index is
        // also passed as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return open(HomeInfoActivity.class, next(manager, HomeInfoActivity.class));
    }

    @Test
    public void userWithoutAHomeCreatesOne() throws Exception {
        // Flag 101 is the same extra LoginActivity passes to JoinHomeActivity after a successful
        // login in SmartHomeAccountTest.
        JoinHomeActivity join = open(JoinHomeActivity.class, new Intent().putExtra("flag", 101));
        join.findViewById(R.id.addHomeTv).performClick();
        // Tapping create finishes the join screen at once, before AddHomeActivity is even opened.
        assertTrue(join.isFinishing());
        AddHomeActivity add = open(AddHomeActivity.class, next(join, AddHomeActivity.class));
        // Ten characters is the upper bound of the name rule, and it is accepted here.
        type(add, R.id.name_tv, "一二三四五六七八九十");
        type(add, R.id.address_tv, "Street 2");
        add.findViewById(R.id.addHomeTv).performClick();
        // The save completes only when the server replies, so the test waits for the success toast
        // before it expects the device list.
        waitForToast("新增家庭成功");
        next(add, DeviceListActivity.class);
        assertTrue(add.isFinishing());
        assertEquals("一二三四五六七八九十", homes().getJSONObject(0).getString("homeName"));
    }

    @Test
    public void homeNameMustHave2To10Characters() throws Exception {
        AddHomeActivity add = open(AddHomeActivity.class, new Intent());
        // Empty, one and eleven characters each fall outside 2 to 10 and get the same rule toast.
        // The toast is reset every round, so the check fails unless this click raised a new one.
        for (String name : new String[] {"", "家", "一二三四五六七八九十一"}) {
            ShadowToast.reset();
            type(add, R.id.name_tv, name);
            add.findViewById(R.id.addHomeTv).performClick();
            assertEquals("家的名称必须为2至10个汉字、字母或者数字组成！", ShadowToast.getTextOfLatestToast());
        }
        // None of the three names was saved, and the add screen stays open for another try.
        assertEquals(0, homes().length());
        assertFalse(add.isFinishing());
    }

    @Test
    public void userWithoutAHomeJoinsOneByItsQrCode() throws Exception {
        int homeId = newHome("Owner home");
        String qr = invitation(homeId);
        // Signing on a second account after the invitation was fetched makes the joiner a
        // different user from the owner.
        signOn();
        JoinHomeActivity join = open(JoinHomeActivity.class, new Intent().putExtra("flag", 101));
        join.findViewById(R.id.joinHomeTv).performClick();
        Intent scan = next(join, CaptureActivity.class);
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scan result goes straight back to the join screen.
        shadowOf(join).receiveResult(scan, Activity.RESULT_OK, scanned(qr));

        Intent info = next(join, JoinHomeInfoActivity.class);
        // The home id is split off after the & and passed on as a string extra, not an int.
        assertEquals("" + homeId, info.getStringExtra("homeId"));
        JoinHomeInfoActivity joinInfo = open(JoinHomeInfoActivity.class, info);
        TextView name = joinInfo.findViewById(R.id.home_name_tv);
        // The info screen fetches the home's name after it opens, hence the wait before tapping
        // join.
        SmartHome.waitFor("the home's name", () -> "Owner home".equals(name.getText().toString()));
        joinInfo.findViewById(R.id.joinHomeTv).performClick();
        waitForToast("加入成功");
        next(joinInfo, DeviceListActivity.class);
        // roleFlag 2 is what a joined member gets, against 1 for an owner in SmartWebApiTest.
        assertEquals(2, homes().getJSONObject(0).getInt("roleFlag"));
    }

    @Test
    public void scannedTextThatIsNoInvitationIsRefused() throws Exception {
        JoinHomeActivity join = open(JoinHomeActivity.class, new Intent().putExtra("flag", 101));
        join.findViewById(R.id.joinHomeTv).performClick();
        Intent scan = next(join, CaptureActivity.class);
        // Plain text with no & starts nothing and leaves the join screen open.
        shadowOf(join).receiveResult(scan, Activity.RESULT_OK, scanned("Owner home"));
        assertNull(shadowOf(join).getNextStartedActivity());
        assertFalse(join.isFinishing());

        shadowOf(join).receiveResult(scan, Activity.RESULT_OK, scanned("name=Home&id=7"));
        JoinHomeInfoActivity joinInfo = open(JoinHomeInfoActivity.class, next(join, JoinHomeInfoActivity.class));
        joinInfo.findViewById(R.id.joinHomeTv).performClick();
        waitForToast("invalid invitation");
        assertEquals(0, homes().length());
    }

    @Test
    public void ownerShowsAHomesInvitationQrCode() throws Exception {
        int homeId = newHome("QR home");
        HomeManagerActivity manager = homeManager(1).get();
        ListView list = manager.findViewById(R.id.homeLv);
        View row = list.getAdapter().getView(0, null, list);
        // textView1 holds the home's name in each row, and qrcode_iv is the button that starts the
        // encoder.
        assertEquals("QR home", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        row.findViewById(R.id.qrcode_iv).performClick();

        Intent encode = next(manager, EncodeActivity.class);
        assertEquals("com.google.zxing.client.android.ENCODE", encode.getAction());
        assertEquals("TEXT_TYPE", encode.getStringExtra("ENCODE_TYPE"));
        assertTrue(encode.getStringExtra("ENCODE_DATA").matches("home://[0-9a-f]+&" + homeId));
    }

    @Test
    public void ownerDeletesAHome() throws Exception {
        newHome("Home one");
        newHome("Home two");
        ActivityController<HomeManagerActivity> manager = homeManager(2);
        // Row 1 opens the info screen for Home two. An owner's info screen hides the quit action.
        HomeInfoActivity info = homeInfo(manager.get(), 1);
        assertEquals("Home two", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.tv_quit_home).getVisibility());

        info.findViewById(R.id.tv_delete).performClick();
        waitForToast("删除家庭成功");
        assertTrue(info.isFinishing());
        // Pausing and resuming the manager is what makes it load the list again. Afterwards only
        // the remaining home is listed.
        manager.pause().resume();
        ListView list = manager.get().findViewById(R.id.homeLv);
        SmartHome.waitFor("the homes", () -> list.getAdapter().getCount() == 1);
        assertEquals("Home one", ((HomeModel) list.getAdapter().getItem(0)).getHomeName());
    }

    @Test
    public void memberLeavesAHome() throws Exception {
        int homeId = newHome("Shared home");
        String sessionKey = invitation(homeId).split("//")[1].split("&")[0];
        signOn();
        JoinHomeByQrCodeAPI joinApi = new JoinHomeByQrCodeAPI(RuntimeEnvironment.getApplication());
        joinApi.setHomeName("Shared home");
        joinApi.setSessionkey(sessionKey);
        // Joins through the API instead of by scanning. resultCode 0 is success.
        assertEquals(0, SmartHome.call(joinApi, true).getInt("resultCode"));

        ActivityController<HomeManagerActivity> manager = homeManager(1);
        ListView list = manager.get().findViewById(R.id.homeLv);
        View row = list.getAdapter().getView(0, null, list);
        // A member's row hides the QR button with INVISIBLE, so the button keeps its space. The
        // member's info screen hides delete with GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.qrcode_iv).getVisibility());
        HomeInfoActivity info = homeInfo(manager.get(), 0);
        assertEquals(View.GONE, info.findViewById(R.id.tv_delete).getVisibility());

        info.findViewById(R.id.tv_quit_home).performClick();
        waitForToast("退出家庭成功");
        manager.pause().resume();
        // After quitting and a resume, the member's list is empty.
        SmartHome.waitFor("the homes", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void scannedTextWithoutAHomeIdOpensNothing() throws Exception {
        HomeManagerActivity manager = homeManager(0).get();
        manager.findViewById(R.id.joinHomeTv).performClick();
        Intent scan = next(manager, CaptureActivity.class);
        // A web address has no home id part, so the manager starts nothing.
        shadowOf(manager).receiveResult(scan, Activity.RESULT_OK, scanned("https://example.org/"));
        assertNull(shadowOf(manager).getNextStartedActivity());
        shadowOf(manager).receiveResult(scan, Activity.RESULT_OK, scanned("home://k1&42"));
        Intent info = next(manager, JoinHomeInfoActivity.class);
        assertEquals("42", info.getStringExtra("homeId"));
        assertEquals("home://k1&42", info.getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void mineAndSceneListShowTheirTitles() {
        assertShows(open(MineActivity.class, new Intent()), R.string.smarthome_mine);
        assertShows(open(SceneListActivity.class, new Intent()), R.string.smarthome_scenes);
    }

    private static void assertShows(Activity screen, int text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches without regard to case and on text that contains the title, so
        // any view showing it passes.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
    }
}
