package com.torlerel.hisenseplus.home.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.ionic.MyCordovaActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import standin.AppServer;
import testutil.Plugins;
import testutil.Shell;

/** The Ota plugin as the page reaches it: through the shell's plugin registry, with the JSON text of its arguments. */
@RunWith(RobolectricTestRunner.class)
public class OtaTest {
    /**
     * The shell rule supplies the activity and its plugin registry, from which setUp takes the
     * "Ota" plugin for every test.
     */
    @Rule
    public final Shell shell = new Shell();
    private Application app;
    private MyCordovaActivity activity;
    private CordovaPlugin ota;

    /**
     * FileProvider keeps the folders of its first use in a static cache, and Robolectric gives each test its own
     * external storage: forget them, before and after, for this and the other tests that install an update.
     */
    private static void forgetFileProviderFolders() {
        // The field is read by name through reflection, and clearing it makes the next
        // FileProvider use resolve its folders against this test's external storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Before
    public void setUp() {
        // The cache is cleared before the test as well as after it, so a test that starts
        // following another test class still gets fresh folders.
        forgetFileProviderFolders();
        app = RuntimeEnvironment.getApplication();
        activity = shell.activity;
        ota = shell.plugin("Ota");
    }

    @After
    public void tearDown() {
        forgetFileProviderFolders();
    }

    private Plugins.Answers call(String action, String rawArgs) throws Exception {
        Plugins.Answers answers = new Plugins.Answers();
        // execute returning true only means the action was recognised; any answer arrives later on
        // the callback, so tests that need one use answered.
        assertTrue(ota.execute(action, rawArgs, answers));
        return answers;
    }

    /** Calls an action that answers over the network and waits for its answer. */
    private Plugins.Answers answered(String action, String rawArgs) throws Exception {
        Plugins.Answers answers = call(action, rawArgs);
        // Shell.await waits on a condition, so this returns once the callback holds an answer.
        Shell.await(() -> answers.last() != null);
        return answers;
    }

    private int installedVersion() throws Exception {
        // The tests publish this value plus one as a newer version and this value itself as an
        // equal, not-newer one.
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was already dismissed counts as none, so a closed dialog left over from an
        // earlier step is never taken for the update dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void otaWithANewerVersionShowsTheUpdateDialogAndUpgradeNowInstallsIt() throws Exception {
        byte[] apk = "a newer package".getBytes(StandardCharsets.UTF_8);
        AppServer.publish(installedVersion() + 1, "2.2.0", "新增缴费提醒", 2, 0, apk);
        // With storage already granted and installs allowed, the confirm click goes straight to
        // the download without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Plugins.Answers answers = call("ota", "[]");
        Shell.await(() -> shownDialog() != null);
        Dialog dialog = shownDialog();
        assertEquals("2.2.0", ((TextView) dialog.findViewById(R.id.version)).getText().toString());
        assertEquals("新增缴费提醒", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("下次再说", ((TextView) dialog.findViewById(R.id.btn_cancel)).getText().toString());
        TextView upgrade = dialog.findViewById(R.id.btn_confirm);
        assertEquals("立即升级", upgrade.getText().toString());
        // Clicking the confirm button both dismisses the dialog and starts the download, and the
        // installer intent is started only when the download ends, so it is awaited.
        upgrade.performClick();
        assertFalse(dialog.isShowing());
        Intent[] installer = new Intent[1];
        // The intent is stored in a one-element array because the lambda cannot assign a local
        // variable.
        Shell.await(() -> (installer[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The data URI comes from the FileProvider authority rather than being a file path, and
        // the downloaded bytes must match the published package exactly.
        assertEquals("com.torlerel.hisenseplus.home.provider", installer[0].getData().getAuthority());
        File saved = new File(Environment.getExternalStorageDirectory(), "yezhu.apk");
        assertEquals("a newer package", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // When the dialog path is taken, ota sends no answer to the page at all.
        assertTrue(answers.results.isEmpty());
    }

    @Test
    public void upgradeNowWithoutStoragePermissionDownloadsOnceItIsGranted() throws Exception {
        // No storage permission is granted here, so the confirm click has to ask for it first.
        AppServer.publish(installedVersion() + 1, "2.2.0", "", 2, 0, "a newer package".getBytes(StandardCharsets.UTF_8));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        call("ota", "[]");
        Shell.await(() -> shownDialog() != null);
        shownDialog().findViewById(R.id.btn_confirm).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The permission request also starts the system's screen as an activity; taking it off the
        // queue leaves the installer as the next started activity.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is filled with zeros, and zero is PackageManager.PERMISSION_GRANTED, so
        // every requested permission reads as granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent[] installer = new Intent[1];
        Shell.await(() -> (installer[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        File saved = new File(Environment.getExternalStorageDirectory(), "yezhu.apk");
        assertEquals("a newer package", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void otaWithoutANewerVersionOrWithAFailedRequestAnswersItsError() throws Exception {
        // With nothing published the check finds no newer version. Publishing the installed
        // version itself gives the same answer.
        assertEquals("没有新版本", answered("ota", "[]").message());
        AppServer.publish(installedVersion(), "1.0", "", 2, 0, new byte[] {1});
        assertEquals("没有新版本", answered("ota", "[]").message());
        // A newer version code with 1 rather than 0 as the fifth argument still answers no new
        // version.
        AppServer.publish(installedVersion() + 1, "2.2.0", "已停用", 2, 1, new byte[] {1});
        assertEquals("没有新版本", answered("ota", "[]").message());

        // a server that has no update service answers something else than the check's reply
        call("changeNetworkStatus", "{\"appUrl\":\"https://app.example/none/\"}");
        Plugins.Answers failed = answered("ota", "[]");
        assertFalse(failed.ok());
        assertEquals("检测失败，请稍后重试！", failed.message());
    }

    @Test
    public void hasNewVersionAnswersSuccessOnlyForANewerVersion() throws Exception {
        Plugins.Answers none = answered("hasNewVersion", "[]");
        assertFalse(none.ok());
        assertEquals("没有新版本", none.message());
        AppServer.publish(installedVersion() + 1, "2.2.0", "", 2, 0, new byte[] {1});
        assertTrue(answered("hasNewVersion", "[]").ok());
        // hasNewVersion only answers; unlike ota it never shows the dialog.
        assertEquals(null, shownDialog());
    }

    @Test
    public void changeNetworkStatusStoresTheServerThatLaterChecksAsk() throws Exception {
        AppServer.publish(installedVersion() + 1, "2.2.0", "", 2, 0, new byte[] {1});
        // changeNetworkStatus sends no answer and writes the URL into the "appUrl" preferences
        // file under the key "appUrl".
        assertTrue(call("changeNetworkStatus", "{\"appUrl\":\"https://offline.example/\"}").results.isEmpty());
        assertEquals("https://offline.example/",
                app.getSharedPreferences("appUrl", Context.MODE_PRIVATE).getString("appUrl", null));
        // The stored URL cannot be reached, so the check answers the network-error message even
        // though a newer version is published.
        Plugins.Answers unreachable = answered("hasNewVersion", "[]");
        assertFalse(unreachable.ok());
        assertEquals("网络异常，请检查网络连接", unreachable.message());

        // Storing a reachable URL makes the next check succeed, which shows that each check reads
        // the stored URL again.
        call("changeNetworkStatus", "{\"appUrl\":\"https://portal.example/\"}");
        assertTrue(answered("hasNewVersion", "[]").ok());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void getStbHeightAnswersTheStatusBarHeightInPixels() throws Exception {
        // At xhdpi one dp is two pixels, so the answer of 48 corresponds to a 24 dp status bar.
        Plugins.Answers answers = call("getStbHeight", "[]");
        assertTrue(answers.ok());
        assertEquals("48", answers.last().getMessage());
    }

    @Test
    public void getNetworkStateAnswersTheConnectionAndOperator() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network gives networkState 1, a mobile one gives 2, and no active
        // network gives 0 with both connection flags false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("中国移动");
        JSONObject wifi = new JSONObject(call("getNetworkState", "[]").last().getMessage());
        assertEquals(1, wifi.getInt("networkState"));
        assertEquals("中国移动", wifi.getString("operatorName"));
        assertTrue(wifi.getBoolean("netConnected"));
        assertTrue(wifi.getBoolean("wifiConnected"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        JSONObject mobile = new JSONObject(call("getNetworkState", "[]").last().getMessage());
        assertEquals(2, mobile.getInt("networkState"));
        assertTrue(mobile.getBoolean("netConnected"));
        assertFalse(mobile.getBoolean("wifiConnected"));

        shadowOf(cm).setActiveNetworkInfo(null);
        JSONObject offline = new JSONObject(call("getNetworkState", "[]").last().getMessage());
        assertEquals(0, offline.getInt("networkState"));
        assertFalse(offline.getBoolean("netConnected"));
        assertFalse(offline.getBoolean("wifiConnected"));
    }

    @Test
    public void resetAppBgClearsTheShellsBackground() throws Exception {
        activity.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        assertTrue(call("resetAppBg", "[]").results.isEmpty());
        // The background change only takes effect once the main looper runs its queued work, so
        // the looper is idled before the check. A color of 0 is transparent.
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(0, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
    }
}
