/*
 * Drives the plugin's GoodsCompare action in the Shell rule's Cordova activity, where the packages
 * installed on the shadow package manager decide which app gets the goods URL. Page type "1" opens
 * the URL at once and answers, and an empty URL answers an error instead. Page type "0" shows a
 * dialog first and opens only after the main looper runs, falling back to a plain VIEW intent when
 * its package is absent.
 */
package lantador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import testutil.Plugins;
import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class ShopAppPluginTest {
    private static final String TAOBAO = "com.taobao.taobao";
    private static final String JD = "com.jingdong.app.mall";
    private static final String URL = "https://item.shop.example/goods?id=42";

    @Rule
    public final Shell shell = new Shell();
    private Activity activity;
    private ShopAppPlugin plugin;

    @Before
    public void setUp() {
        activity = shell.activity;
        plugin = shell.plugin("ShopAppPlugin");
    }

    /**
     * A bare PackageInfo with only the name set is enough for the package to count as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private Plugins.Answers goodsCompare(String pagetype, String url) throws Exception {
        JSONObject goods = new JSONObject().put("pagetype", pagetype).put("pid", "mm_1_2_3").put("goodsUrl", url);
        Plugins.Answers answers = new Plugins.Answers();
        // The tests expect true even in the empty-URL case, where the plugin then answers an
        // error.
        assertTrue(plugin.execute("GoodsCompare", new JSONArray().put(goods), answers));
        return answers;
    }

    @Test
    public void taobaoPageOpensTheGoodsInTheTaobaoAppAndAnswersSuccess() throws Exception {
        install(TAOBAO);
        Plugins.Answers answers = goodsCompare("1", URL);
        assertTrue(answers.ok());
        assertEquals("成功了啊", answers.message());
        // Reading the next started intent removes it, so a later call sees only newer starts.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TAOBAO, opened.getPackage());
        assertEquals(URL, opened.getDataString());
    }

    @Test
    public void taobaoPageWithoutUrlAnswersItsError() throws Exception {
        install(TAOBAO);
        Plugins.Answers answers = goodsCompare("1", "");
        assertFalse(answers.ok());
        assertEquals("Expected one non-empty string argument.", answers.message());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void jdPageShowsTheDialogWhileOpeningTheGoodsInTheJdApp() throws Exception {
        install(JD);
        goodsCompare("0", URL);
        // Only the first queued task runs here, so the dialog is up but no activity has started
        // yet; the idle below runs the rest, which closes the dialog and starts the app.
        shadowOf(Looper.getMainLooper()).runOneTask();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在跳转到京东App，请稍侯", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(JD, opened.getPackage());
        assertEquals(URL, opened.getDataString());
    }

    @Test
    public void jdPageFallsBackToABrowserViewWhenTheJdAppIsMissing() throws Exception {
        // Nothing is installed, so the package that page type "0" prefers is missing.
        goodsCompare("0", URL);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL, opened.getDataString());
        // With no package set, any app that can view the URL may take it.
        assertNull(opened.getPackage());
    }
}
