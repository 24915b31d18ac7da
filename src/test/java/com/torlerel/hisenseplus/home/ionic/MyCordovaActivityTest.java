/*
 * Runs MyCordovaActivity as the system would, launching it from intents that the manifest
 * resolves, and checks what it does with them. The checks cover the page it loads, the JPush
 * openNotification calls it makes into the page, the update dialogs it shows from the release
 * answer of AppServer, the activities it starts and the toasts it shows. Several actions are
 * driven by local broadcasts such as jumpToXT and ionicToNative. Background work is awaited with
 * Shell.await or stepped by idling the main looper. Each test ends its activity in tearDown, so a
 * late reply or dialog from one activity can be told apart from the next.
 */
package com.torlerel.hisenseplus.home.ionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Shell.await;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.dravovel.qdphonedoor.QDPhoneDoor;
import com.dravovel.xunfeilistenspeaking.XunfeiListenSpeaking;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.evletix.evletixPlugin.evletixPlugin;
import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.smartactivity.RegisterActivity;
import com.torlerel.hisenseplus.home.smartactivity.XTWebActivity;
import com.veldetra.xwjclearcache.xwjclearcache;
import cn.jiguang.cordova.push.JPushPlugin;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import lantador.ShopAppPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.AnalyticsCollector;
import standin.AppServer;
import standin.PayServer;

@RunWith(RobolectricTestRunner.class)
public class MyCordovaActivityTest {
    /**
     * Prefix of the javascript URL through which the page receives an opened notification;
     * openedNotification parses the JSON argument that follows it.
     */
    private static final String JPUSH_OPEN = "javascript:window.plugins.jPushPlugin.openNotificationInAndroidCallback(";

    private Application app;
    private ActivityController<MyCordovaActivity> controller;
    private MyCordovaActivity activity;
    /**
     * Every intent caught by any receiver that listen registers, in arrival order; a test may
     * clear it before the step it counts.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started before every test so that the update check made at launch gets an answer.
        AppServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Also called in the middle of a test to end one activity before launching another. The
        // field then points at the new controller, which JUnit's own call to tearDown ends.
        if (controller != null) {
            activity.finish();
            controller.pause().stop().destroy();
        }
    }

    /** Starts the activity that the manifest gives for the intent, as Android does. */
    private MyCordovaActivity launch(Intent intent) {
        // Limiting the intent to this package makes the query see only this app's manifest
        // filters.
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        // Exactly one activity must resolve and it must be MyCordovaActivity, so a change to the
        // manifest's intent filters fails here before the activity starts.
        assertEquals(1, found.size());
        assertEquals(MyCordovaActivity.class.getName(), found.get(0).activityInfo.name);
        // setup runs create, start and resume, so the first page load has already been made when
        // launch returns.
        controller = Robolectric.buildActivity(MyCordovaActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    private MyCordovaActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private String lastPageUrl() {
        // The Cordova WebView is found by its layout id. Its last loaded URL is either the start
        // page or the latest javascript call into the page.
        return shadowOf((WebView) activity.findViewById(R.id.cordova_webview)).getLastLoadedUrl();
    }

    /** The notification that JPushPlugin last handed the page's openNotification event. */
    private JSONObject openedNotification() throws Exception {
        String url = lastPageUrl();
        // Using the URL as the failure message shows what the page got instead.
        assertTrue(url, url.startsWith(JPUSH_OPEN));
        // Drops the prefix and the two characters after the JSON argument, which leaves the
        // notification object.
        return new JSONObject(url.substring(JPUSH_OPEN.length(), url.length() - 2));
    }

    private void listen(String action) {
        // Receivers stay registered for the rest of the test, and all of them add to the shared
        // broadcasts list.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(action));
    }

    private void send(String action, Bundle extras) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action).putExtras(extras));
        // Local broadcasts are delivered through the main looper, so idling runs the receiver
        // before send returns.
        ShadowLooper.shadowMainLooper().idle();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is showing, so a dialog closed by a click no
        // longer counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The dialog that the given activity shows. */
    private static Dialog shownDialogOf(Activity owner) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Unwraps the dialog's context, which may wrap the activity in themes or other
            // wrappers, until it reaches the owner or a context that wraps nothing more.
            while (context instanceof ContextWrapper && context != owner) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // A dialog that belongs to an earlier test's activity fails this check.
            if (context == owner && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int installedVersion() throws Exception {
        // Releases are published relative to this versionCode: one above it to offer an update,
        // and equal to it for the already-installed case.
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    /** The update check has the app server's answer that tells of the release with this content. */
    private static boolean answered(String content) {
        // When the app shows nothing, a success log line under tag data that contains the release
        // content is the only sign that the answer arrived.
        return ShadowLog.getLogsForTag("data").stream().anyMatch(l -> l.msg.startsWith("-------onSuccess") && l.msg.contains(content));
    }

    /** Taps "later" on the update dialog: the properties of the click event that the collector stand-in then gets. */
    private JSONObject clickLaterAndGetTheEvent() throws Exception {
        await(() -> shownDialog() != null);
        // Events are counted before the click, so the new event can be told apart from earlier
        // clicks in the same test.
        long before = clickEvents().count();
        shownDialog().findViewById(R.id.btn_cancel).performClick();
        await(() -> {
            // Flushing on each poll pushes any queued analytics events out to AnalyticsCollector,
            // because the event may be queued after the click.
            SensorsDataAPI.sharedInstance().flush();
            return clickEvents().count() > before;
        });
        // skip keeps earlier events out; this relies on EVENTS keeping arrival order.
        return clickEvents().skip(before).findFirst().get().getJSONObject("properties");
    }

    private static Stream<JSONObject> clickEvents() {
        // Only automatic click events count; any other event the SDK sends is ignored.
        return AnalyticsCollector.EVENTS.stream().filter(e -> "$AppClick".equals(e.optString("event")));
    }

    @Test
    public void launcherStartsTheShellWithIndexHtmlAndThePluginsOfConfigXml() {
        launch();
        // The launcher intent loads the start page bundled in the app's assets.
        assertEquals("file:///android_asset/www/index.html", lastPageUrl());
        // appView is read by reflection, and each plugin below must be registered under its name
        // with the expected class.
        PluginManager plugins = ReflectionHelpers.<CordovaWebView>getField(activity, "appView").getPluginManager();
        assertTrue(plugins.getPlugin("evletixPlugin") instanceof evletixPlugin);
        assertTrue(plugins.getPlugin("xwjclearcache") instanceof xwjclearcache);
        assertTrue(plugins.getPlugin("ShopAppPlugin") instanceof ShopAppPlugin);
        assertTrue(plugins.getPlugin("QDPhoneDoor") instanceof QDPhoneDoor);
        assertTrue(plugins.getPlugin("XunfeiListenSpeaking") instanceof XunfeiListenSpeaking);
        assertTrue(plugins.getPlugin("JPushPlugin") instanceof JPushPlugin);
    }

    @Test
    public void newerVersionToPromptShowsItsVersionNameAndContent() throws Exception {
        // The release is one versionCode above the installed one, with 2 as the fourth argument
        // and 0 as the fifth. The forced and disabled tests differ from this one in those two
        // arguments.
        AppServer.publish(installedVersion() + 1, "2.1.0", "新增门禁功能", 2, 0, new byte[] {1});
        launch();
        await(() -> shownDialog() != null);
        Dialog dialog = shownDialog();
        assertEquals("2.1.0", text(dialog, R.id.version));
        assertEquals("新增门禁功能", text(dialog, R.id.message));
        assertEquals("立即升级", text(dialog, R.id.btn_confirm));
        assertEquals("下次再说", text(dialog, R.id.btn_cancel));
        // Cancelling a prompt closes the dialog and keeps the app running.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forcedUpdateShowsItsDialogAfterThreeSecondsAndLeaveEndsTheApp() throws Exception {
        AppServer.publish(installedVersion() + 1, "3.0.0", "必须升级", 1, 0, new byte[] {1});
        launch();
        // this activity's own reply (an earlier test's activity may get a late one too)
        await(() -> ReflectionHelpers.<Boolean>getField(activity, "isForceUpdate"));
        // The forced dialog does not show at once; three seconds of looper time bring it up.
        assertNull(shownDialog());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // shownDialogOf matches the dialog to this activity through its context, so a dialog shown
        // by another activity cannot satisfy the check.
        Dialog dialog = shownDialogOf(activity);
        assertNotNull(dialog);
        assertEquals("3.0.0", text(dialog, R.id.version));
        assertEquals("必须升级", text(dialog, R.id.message));
        assertEquals("确定", text(dialog, R.id.btn_confirm));
        // In the forced case the cancel button finishes the activity.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disabledVersionShowsNothingAndTheInstalledVersionClearsItsDownload() throws Exception {
        // With 1 as the fifth argument, the check is answered without any dialog, and answered
        // detects the answer through the log.
        AppServer.publish(installedVersion() + 1, "2.1.0", "已停用", 2, 1, new byte[] {1});
        launch();
        await(() -> answered("已停用"));
        assertNull(shownDialog());
        // The first activity is ended before the second start, which checks the cleanup of an
        // earlier download.
        tearDown();

        File apk = new File(Environment.getExternalStorageDirectory(), "yezhu.apk");
        Files.write(apk.toPath(), new byte[] {1, 2});
        SharedPreferences ota = app.getSharedPreferences("otaSetting", Context.MODE_PRIVATE);
        // The saved download is marked with the installed versionCode, and the release published
        // next equals it. The launch must therefore delete yezhu.apk and remove the
        // downloadVersion key.
        ota.edit().putInt("downloadVersion", installedVersion()).commit();
        AppServer.start();
        AppServer.publish(installedVersion(), "1.0", "", 2, 0, new byte[] {1});
        launch();
        await(() -> !apk.exists());
        assertFalse(ota.contains("downloadVersion"));
        assertNull(shownDialog());
    }

    @Test
    public void upgradeNowDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        byte[] apk = "a newer package".getBytes(StandardCharsets.UTF_8);
        AppServer.publish(installedVersion() + 1, "2.1.0", "", 2, 0, apk);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        launch();
        await(() -> shownDialog() != null);
        shownDialog().findViewById(R.id.btn_confirm).performClick();
        Intent[] installer = new Intent[1];
        // The download finishes asynchronously, so the test polls for the installer intent.
        await(() -> (installer[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The APK is shared through a content URI under the app's own provider authority, not
        // through a file path.
        assertEquals("com.torlerel.hisenseplus.home.provider", installer[0].getData().getAuthority());
        File saved = new File(Environment.getExternalStorageDirectory(), "yezhu.apk");
        // The saved file holds exactly the bytes that were published, and downloadVersion records
        // the version that was downloaded.
        assertEquals(new String(apk, StandardCharsets.UTF_8), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(installedVersion() + 1,
                app.getSharedPreferences("otaSetting", Context.MODE_PRIVATE).getInt("downloadVersion", 0));
    }

    @Test
    public void shareLinkReachesThePageAsAnOpenedNotificationWithItsTypeAndParams() throws Exception {
        // A browsable VIEW link launches the activity, and the page gets flag 00001, the last path
        // segment as type and the query as params. For example, product?id=7 gives type product
        // and params with id 7.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/shareToApp-owner-vue/product?id=7"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        JSONObject extras = openedNotification().getJSONObject("extras");
        assertEquals("00001", extras.getString("flag"));
        assertEquals("product", extras.getString("type"));
        assertEquals("7", extras.getJSONObject("params").getString("id"));

        // A second link, from a different host, is delivered to the running activity as a new
        // intent and is handled the same way.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://testportal.example/shareToApp-owner-vue/flashSaleGoods?goodsId=3&shopId=9")));
        extras = openedNotification().getJSONObject("extras");
        assertEquals("flashSaleGoods", extras.getString("type"));
        assertEquals("9", extras.getJSONObject("params").getString("shopId"));
    }

    @Test
    public void shareLinkParametersWithoutAValueReachThePageEmpty() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/shareToApp-owner-vue/product?id=7&from"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        JSONObject params = openedNotification().getJSONObject("extras").getJSONObject("params");
        assertEquals("7", params.getString("id"));
        // A query name with no equals sign and a name with an empty value both reach the page as
        // an empty string.
        assertEquals("", params.getString("from"));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/shareToApp-owner-vue/myfamily?invite=")));
        assertEquals("", openedNotification().getJSONObject("extras").getJSONObject("params").getString("invite"));
    }

    @Test
    public void toMsgListOpensTheMessageList() throws Exception {
        // The toMsgList extra on a launcher intent opens the message list instead of the plain
        // start: flag 00010 with _j_type jmessage.
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("toMsgList", true));
        JSONObject extras = openedNotification().getJSONObject("extras");
        assertEquals("00010", extras.getString("flag"));
        assertEquals("jmessage", extras.getString("_j_type"));
    }

    @Test
    public void ndefTagOfFourRecordsHandsItsTypeAndDataToThePage() throws Exception {
        // The payloads of the third and fourth records reach the page, as type and as NFCData;
        // nothing is asserted about the first two.
        NdefMessage tag = new NdefMessage(
                NdefRecord.createMime("text/plain", "xwj".getBytes(StandardCharsets.UTF_8)),
                NdefRecord.createApplicationRecord(app.getPackageName()),
                NdefRecord.createMime("text/plain", "door".getBytes(StandardCharsets.UTF_8)),
                NdefRecord.createMime("text/plain", "B2-0301".getBytes(StandardCharsets.UTF_8)));
        launch(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag}));
        JSONObject extras = openedNotification().getJSONObject("extras");
        assertEquals("NFCFLAG", extras.getString("flag"));
        assertEquals("door", extras.getString("type"));
        assertEquals("B2-0301", extras.getJSONObject("params").getString("NFCData"));
    }

    @Test
    public void ndefTagOfFewerThanFourRecordsLeavesThePageAsItIs() {
        NdefMessage tag = new NdefMessage(NdefRecord.createMime("text/plain", "xwj".getBytes(StandardCharsets.UTF_8)),
                NdefRecord.createApplicationRecord(app.getPackageName()));
        launch(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag}));
        // With only two records nothing is sent into the page, so the last URL is still the start
        // page.
        assertEquals("file:///android_asset/www/index.html", lastPageUrl());
    }

    @Test
    public void pushOpenedThroughAVendorChannelReachesThePage() throws Exception {
        // The n_title, n_content and n_extras fields of the JMessageExtra JSON become the
        // notification's title, alert and extras.
        String push = new JSONObject().put("msg_id", "58").put("rom_type", 1).put("n_title", "缴费提醒")
                .put("n_content", "本月物业费已出账").put("n_extras", new JSONObject().put("billNo", "B7")).toString();
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("JMessageExtra", push));
        JSONObject opened = openedNotification();
        assertEquals("缴费提醒", opened.getString("title"));
        assertEquals("本月物业费已出账", opened.getString("alert"));
        assertEquals("B7", opened.getJSONObject("extras").getString("billNo"));
        tearDown();

        // A second push without n_extras must still reach the page; the earlier activity is ended
        // first so that this one starts fresh.
        push = new JSONObject().put("msg_id", "59").put("rom_type", 1).put("n_title", "访客到访").put("n_content", "访客已到达").toString();
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("JMessageExtra", push));
        assertEquals("访客已到达", openedNotification().getString("alert"));
    }

    @Test
    public void jumpToXtOpensTheCommunitysPagesOrTellsItIsNotSetUp() throws Exception {
        // AppServer knows only this area code, so the lookup for the second code below fails.
        AppServer.addCommunity("370102001", "https://xt.portal.example/h5/index.html");
        // a second start in the same process, as after the back key
        launch();
        tearDown();
        launch();
        Bundle extras = new Bundle();
        extras.putString("AREA_CODE", "370102001");
        extras.putString("userId", "u8");
        send("jumpToXT", extras);
        Intent[] opened = new Intent[1];
        // XTWebActivity is started asynchronously after the lookup, so its start is awaited.
        await(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(XTWebActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("https://xt.portal.example/h5/index.html", opened[0].getStringExtra("base_url"));
        String parameter = opened[0].getStringExtra("parameter");
        // The two parameters may come in either order, so both joins are accepted.
        assertTrue(parameter, parameter.equals("AREA_CODE=370102001&userId=u8") || parameter.equals("userId=u8&AREA_CODE=370102001"));
        XTWebActivity pages = Robolectric.buildActivity(XTWebActivity.class, opened[0]).setup().get();
        // The WebView of XTWebActivity is the first child of its content view, and it loads
        // base_url, a question mark and the parameter string.
        assertEquals("https://xt.portal.example/h5/index.html?" + parameter,
                shadowOf((WebView) ((ViewGroup) pages.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());

        extras.putString("AREA_CODE", "110101009");
        send("jumpToXT", extras);
        await(() -> ShadowToast.shownToastCount() > 0);
        // An unknown area code gives this toast and starts nothing.
        assertEquals("平台未配置该小区，请联系管理员配置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void jumpToSmartHomeEntersTheSmartHomeSectionOnceTheSixPermissionsAreGranted() throws Exception {
        launch();
        Bundle extras = new Bundle();
        extras.putString("phoneNum", "13900001111");
        send("jumpToSmartHome", extras);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // jumpToSmartHome asks for six permissions with request code 555 before going further.
        assertEquals(555, asked.requestCode);
        assertEquals(6, asked.requestedPermissions.length);
        // Taking that intent out of the started list lets the later poll see only what the app
        // itself starts.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every permission is
        // granted.
        int[] answers = new int[6];
        activity.onRequestPermissionsResult(555, asked.requestedPermissions, answers);
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(RegisterActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("13900001111", opened[0].getStringExtra("phone"));

        send("jumpToSmartHome", extras);
        // Denying only the fifth permission is enough to get the retry toast.
        answers[4] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(555, asked.requestedPermissions, answers);
        assertEquals("获取权限失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCommunityNameReachesTheAnalyticsEventsOfLaterClicks() throws Exception {
        AnalyticsCollector.start();
        // a normal permission of the manifest, which Android grants at install
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // A published update gives a dialog whose later button produces a click event to read.
        AppServer.publish(installedVersion() + 1, "2.1.0", "新增门禁功能", 2, 0, new byte[] {1});
        launch();
        Bundle extras = new Bundle();
        extras.putString("areaName", "Oak Lane");
        extras.putBoolean("isLogin", true);
        send("updateCommunityName", extras);
        // The broadcast stores both values as strings in buryPointSetting, so is_login holds the
        // text true and not a boolean.
        SharedPreferences bury = app.getSharedPreferences("buryPointSetting", 0);
        assertEquals("Oak Lane", bury.getString("community_name", null));
        assertEquals("true", bury.getString("is_login", null));
        JSONObject first = clickLaterAndGetTheEvent();
        assertEquals("Oak Lane", first.getString("community_name"));
        assertEquals("true", first.getString("is_login"));
        // Each click event carries community_name, is_login and platform_type App among its
        // properties.
        assertEquals("App", first.getString("platform_type"));

        extras.putBoolean("isLogin", false);
        send("updateCommunityName", extras);
        // After the login flag changes and the activity restarts, the next click event reports
        // is_login as false.
        tearDown();
        launch();
        assertEquals("false", clickLaterAndGetTheEvent().getString("is_login"));
    }

    @Test
    public void ionicToNativeReachesUnifyPayAndTheNextResumeAnswersByItsFlag() throws Exception {
        // PayServer logs each request it receives, and the wait below looks in that log for the
        // bill number.
        PayServer.start();
        launch();
        tearDown();
        launch();
        listen("newPayBack");
        Bundle data = new Bundle();
        data.putInt("payWay", 0);
        data.putString("billNo", "B42");
        data.putString("merOrderId", "M42");
        Bundle extras = new Bundle();
        // FLAG 567, with a DATA bundle of pay way, bill number and merchant order id, sends the
        // order to PayServer.
        extras.putString("FLAG", "567");
        extras.putBundle("DATA", data);
        send("ionicToNative", extras);
        await(() -> PayServer.LOG.stream().anyMatch(r -> r.contains("\"billNo\":\"B42\"")));
        await(() -> ShadowToast.shownToastCount() > 0);
        // A toast with this text is expected after the order reaches PayServer.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        // Earlier broadcasts are cleared so that only those sent on the next resume are counted.
        broadcasts.clear();
        controller.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The next resume after a 567 request sends exactly one newPayBack broadcast.
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void losingFocusTellsThePage() {
        launch();
        listen("windowFocusOut");
        // Losing window focus sends one windowFocusOut local broadcast, and the count is checked
        // at once, with no idling.
        controller.windowFocusChanged(false);
        assertEquals(1, broadcasts.size());
    }
}
