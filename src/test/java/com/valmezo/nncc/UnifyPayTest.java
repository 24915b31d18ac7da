/*
 * Checks UnifyPay's background payment path under Robolectric against a local PayServer. pay
 * builds a Bundle with payWay, billNo and merOrderId and requires newPayInBack to return true; the
 * rest happens off the test thread, so each test waits with await. Results come from three places:
 * the "UnifyPayPlugin" log tag for the request handed to the SDK, the "WWW" tag for the SDK's
 * answer, and a receiver that records each local "newPayBack" broadcast. The cases are payWay 0
 * and 1 with and without the matching app, a server error, an unreachable server, and the MD5
 * signing helpers.
 */
package com.valmezo.nncc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Shell.await;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import standin.PayServer;

@RunWith(RobolectricTestRunner.class)
public class UnifyPayTest {
    private AppCompatActivity activity;
    /**
     * Filled from the receiver's thread in order of arrival; tests use its size to count
     * newPayBack broadcasts.
     */
    private final List<String> payBacks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started before each test so that every pay request has a server to reach.
        PayServer.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The receiver is registered on the activity's LocalBroadcastManager, and the filter lets
        // only the "newPayBack" action through.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                payBacks.add(intent.getAction());
            }
        }, new IntentFilter("newPayBack"));
    }

    private void pay(int payWay, String billNo) {
        Bundle data = new Bundle();
        data.putInt("payWay", payWay);
        data.putString("billNo", billNo);
        data.putString("merOrderId", "M" + billNo);
        assertTrue(UnifyPay.getUnifyPay(activity).newPayInBack(data, "567"));
    }

    /** The pay request that reached the SDK stand-in, and the SDK's answer that UnifyPay's listener logged. */
    private static String sdkRequest() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnifyPayPlugin");
        // Takes the last entry under that tag. Returns null when nothing was logged, which tests
        // assert to prove that no request reached the SDK.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private static boolean sdkAnswered() {
        // Used as the await condition: true once any "WWW" message starts with "onResult:", after
        // which the request log is complete.
        return ShadowLog.getLogsForTag("WWW").stream().anyMatch(l -> l.msg.startsWith("onResult:"));
    }

    private static JSONObject payData(String request) throws Exception {
        // Parses everything after the first "payData=" as JSON. For example, "sendPayRequest
        // channel=01 payData={...}" yields {...}, so payData must be the last field of the logged
        // line.
        return new JSONObject(request.substring(request.indexOf("payData=") + "payData=".length()));
    }

    private void installAlipay() {
        // Registering an activity with a VIEW filter on the "alipays" scheme makes an intent for
        // that scheme resolve, which is how the app's presence is detected for payWay 1.
        ComponentName wallet = new ComponentName("com.example.wallet", "com.example.wallet.Pay");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(wallet);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(wallet, filter);
    }

    @Test
    public void weChatPaymentWithWeChatInstalledReachesTheSdkOnChannel01() throws Exception {
        PackageInfo weChat = new PackageInfo();
        // Installing the com.tencent.mm package makes payWay 0 take the SDK path instead of the
        // toast.
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        pay(0, "B100");
        await(UnifyPayTest::sdkAnswered);
        String request = sdkRequest();
        assertTrue(request, request.startsWith("sendPayRequest channel=01 "));
        JSONObject order = payData(request);
        assertEquals("B100", order.getString("billNo"));
        assertEquals("wechat", order.getString("channel"));
        // The first "WWW" message must be exactly this answer, so no earlier onResult may be
        // logged.
        assertEquals("onResult:-----1000------:unpaid", ShadowLog.getLogsForTag("WWW").get(0).msg);
        assertTrue(PayServer.LOG.stream().anyMatch(r -> r.startsWith("银联下单请求:") && r.contains("\"billNo\":\"B100\"")));
        // A payment that reaches the SDK sends no newPayBack broadcast.
        assertTrue(payBacks.isEmpty());
    }

    @Test
    public void weChatPaymentWithoutWeChatShowsItsMessageAndSendsNewPayBack() throws Exception {
        // With no package installed, payWay 0 ends in a toast and a newPayBack broadcast, and
        // never logs an SDK request.
        pay(0, "B101");
        await(() -> !payBacks.isEmpty());
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(null, sdkRequest());
    }

    @Test
    public void alipayPaymentReachesTheSdkOnChannel02OrShowsItsMessageWithoutAlipay() throws Exception {
        pay(1, "B200");
        await(() -> !payBacks.isEmpty());
        assertEquals("请安装支付宝", ShadowToast.getTextOfLatestToast());
        assertEquals(null, sdkRequest());

        installAlipay();
        // A second payment in the same test after installing the app; payBacks stays at 1 from the
        // first payment, so the SDK path adds no broadcast.
        pay(1, "B201");
        await(UnifyPayTest::sdkAnswered);
        String request = sdkRequest();
        assertTrue(request, request.startsWith("sendPayRequest channel=02 "));
        assertEquals("B201", payData(request).getString("billNo"));
        assertEquals("alipay", payData(request).getString("channel"));
        assertEquals(1, payBacks.size());
    }

    @Test
    public void serverErrorShowsOneErrorDialogAndSendsNewPayBack() throws Exception {
        // An empty bill number makes the server reply with an error, whose text becomes the dialog
        // message checked below.
        pay(0, "");
        // Waits for both the broadcast and the dialog, then requires exactly one dialog.
        await(() -> !payBacks.isEmpty() && errorDialogs().size() > 0);
        assertEquals(1, errorDialogs().size());
        AlertDialog dialog = errorDialogs().get(0);
        assertEquals("账单号不能为空", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, payBacks.size());
        assertEquals(null, sdkRequest());
    }

    @Test
    public void unreachablePayServerSendsNewPayBack() throws Exception {
        // Replaces the stored "appUrl" base address with one that cannot be reached; commit writes
        // synchronously, so the value is stored before pay runs.
        activity.getSharedPreferences("appUrl", Context.MODE_PRIVATE).edit().putString("appUrl", "https://offline.example/").commit();
        pay(0, "B102");
        await(() -> !payBacks.isEmpty());
        assertEquals(null, sdkRequest());
    }

    private static List<AlertDialog> errorDialogs() {
        List<AlertDialog> found = new ArrayList<>();
        // Collects every AlertDialog shown so far, so a duplicate error dialog would raise the
        // count above 1.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }

    @Test
    public void signWithMd5SignsTheSortedParameterSet() {
        Map<String, String> params = new HashMap<>();
        params.put("c", "3");
        params.put("a", "1");
        params.put("b", "2");
        params.put("sign", "old");
        params.put("sign_type", "MD5");
        params.put("empty", "");
        // buildSignString drops "sign", "sign_type" and the empty value and joins the rest sorted
        // by key: c, a, b become "a=1&b=2&c=3".
        String signString = UnifyPay.buildSignString(params);
        assertEquals("a=1&b=2&c=3", signString);
        // Signing "a=1&b=2&c=3" with key "key" in UTF-8 must give this uppercase hex digest.
        assertEquals("DD8D083F7DAFCBFDB826210B41273A44", UnifyPay.signWithMd5(signString, "key", "UTF-8"));
    }
}
