/*
 * Hosts the bundled web app (index.html) in a system WebView through Cordova and passes native
 * events into it. Incoming intents are turned into an extras map and handed to
 * JPushPlugin.transmitNotificationOpen for the web layer. These include deep links, a message-list
 * shortcut, NFC NDEF tags and push-notification opens. Local broadcasts from the web side start an
 * XTWebActivity jump, the smart-home entry, UnifyPay payments and analytics property updates; a
 * pending payment is answered on the next onResume with a broadcast named after its stored flag.
 * At launch a version check may show an update dialog, download the APK with xUtils to external
 * storage and start the system installer. That path chains permission requests and the
 * unknown-sources settings screen through request codes 1000, 888 and 999.
 */
package com.torlerel.hisenseplus.home.ionic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.cordova.push.JPushPlugin;
import cn.jpush.android.api.JPushInterface;

import com.valmezo.nncc.UnifyPay;
import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.smartactivity.XTWebActivity;
import com.torlerel.hisenseplus.home.systempartment.WebUrl;
import com.torlerel.hisenseplus.home.utils.SmartHomeUtil;
import com.torlerel.hisenseplus.home.utils.StatusBarUtil;
import com.torlerel.hisenseplus.home.utils.StringUtils;
import com.torlerel.hisenseplus.home.webapi.GetAppVersionAPI;
import com.google.gson.Gson;
import com.evletix.evletixPlugin.evletixPlugin;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import hz.webapi.WebAPIListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that the smart-home permission request, made with
 * code 555, ends in onPermissionsGranted or onPermissionsDenied.
 */
public class MyCordovaActivity extends CordovaActivity implements EasyPermissions.PermissionCallbacks {
    private SystemWebView webView;
    /**
     * Set from the version response. It is kept as a field because onRequestPermissionsResult
     * restarts download(DOWN_URL) after storage permission is granted, when the dialog's own
     * downUrl argument is no longer at hand.
     */
    private String DOWN_URL = "";
    private String CONTENT = "";
    /**
     * Request code used by both update dialogs for the storage permissions and matched again in
     * onRequestPermissionsResult.
     */
    private int REQUEST_EXTERNAL_STORAGE = 1000;
    /**
     * True only for updateType 1. It makes forceFinish close the activity once the installer has
     * been launched, and keeps the download progress dialog from being cancelled.
     */
    private Boolean isForceUpdate = false;
    /**
     * Stored by setDownloadApk after a finished download, so that a later launch can find the same
     * version through hasDownloadApk and install without downloading again.
     */
    private int targetVersionCode = 0;
    private String targetVersionName = "";
    /**
     * Shown by popUpdate only when the server sends no content text.
     */
    private static String DEFAULT_CONTENT = "信我家上新功能啦！请您及时更新升级哦！";

    private ProgressDialog progressDialog;
    /**
     * Handle returned by x.http().get. onLoading uses it to cancel the transfer once the progress
     * dialog is no longer showing.
     */
    private Callback.Cancelable downloadHandler;
    //申请所需的权限
    String[] mPerms = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Phone number from the last jumpToSmartHome broadcast. It is kept because gotoSmartHome may
     * run later, after the permission dialog has been answered.
     */
    String phone;
    /**
     * These receivers are static so that a new instance of this activity can find and unregister
     * the receiver left by an earlier instance before registering its own, which leaves one live
     * receiver per action.
     */
    static BroadcastReceiver webBroadcastReceiver;
    static BroadcastReceiver payBroadcastReceiver;
    static BroadcastReceiver smartHomeReceiver;
    static BroadcastReceiver updateReceiver;
    /**
     * Replaced by quitFullScreen on every onCreate. Any message it receives, whatever its content,
     * sets the window's decor background to transparent.
     */
    public static Handler gHandler;		// 自定义的handler对象，供外面的类调用。

    private static final String TAG = "devlog.jiguang==>";
    /**
     * Keys of the notification JSON that handleOpenClick reads from the launch intent.
     */
    private static final String KEY_MSGID = "msg_id";
    private static final String KEY_WHICH_PUSH_SDK = "rom_type";
    private static final String KEY_TITLE = "n_title";
    private static final String KEY_CONTENT = "n_content";
    private static final String KEY_EXTRAS = "n_extras";

    /**
     * Used both as keys in the buryPointSetting preferences and as the analytics property names
     * sent by addBuryPointLisenter.
     */
    private static final String KEY_COMMUNITY_NAME = "community_name";
    private static final String KEY_IS_LOGIN = "is_login";
    private String mCommunityName = "";
    private String mIsLogin = "";
    /**
     * Flag from the last ionicToNative payment broadcast. A non-null value means a payment result
     * is still owed to the web layer; onResume sends it and then resets the field to null.
     */
    private String broadFlag = null;

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Cordova calls this while it initialises, before createViews. setFullscreen has to run before
     * setContentView, because a window feature can only be requested before content is added.
     */
    @Override
    protected CordovaWebView makeWebView() {
        //统一设置全屏
        setFullscreen();

        setContentView(R.layout.activity_cordova);
        Log.d("devlog", "状态栏高度：" + StatusBarUtil.getStatusBarHeight(this));
        webView = findViewById(R.id.cordova_webview);

        // One engine wraps the layout's SystemWebView and is passed to both the custom client and
        // CordovaWebViewImpl, so that both act on the same WebView.
        SystemWebViewEngine sysWebEngine = new SystemWebViewEngine(webView);
        webView.setWebViewClient(new SystemWebViewClient(sysWebEngine) {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Cancelling stops the load of any page whose certificate check fails. No prompt or
            // error page is shown here.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不加载页面
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // 初始化神策埋点
        SensorsDataAPI.sharedInstance().showUpWebView(webView, false, true);
        //使用系统 WebViwe 作为容器
        return new CordovaWebViewImpl(sysWebEngine);
    }

    /**
     * Overrides Cordova's own view setup because makeWebView has already set the layout. Only the
     * configured background colour and focus are applied here.
     */
    @Override
    protected void createViews() {
        //设置背景色
        if (preferences.contains("BackgroundColor")) {
            // The 0xff000000 fallback (opaque black) applies only when the key exists but cannot
            // be read as an integer, since the block runs only when the preference is present.
            int backgroundColor = preferences.getInteger("BackgroundColor", 0xff000000);
            // Background of activity:
            appView.getView().setBackgroundColor(backgroundColor);
        }
        // Gives the web view focus even while the device is in touch mode, so key input goes to
        // the page.
        appView.getView().requestFocusFromTouch();
    }

    /**
     * super.onCreate runs Cordova's init, which calls makeWebView and makes the window fullscreen;
     * quitFullScreen then clears that flag after the page load has started. Receivers are
     * registered next. NFC and notification-open intents are handled once here, and later intents
     * arrive through onNewIntent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl("file:///android_asset/www/index.html");
        quitFullScreen();
        // 获取版本信息
        getAppVersion();
        // 添加智能家居模块消息接收
        addSmartHomeLisenter();
        // 添加邻里模块消息接收
        addVisitorHoeLisenter();
        // 添加聚合支付模块消息接收
        addUnifyPayLisenter();

        //添加神策埋点透传
        addBuryPointLisenter();

        /**
         * 生成NfcAdapter
         */
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        //处理NFC的Intent
        handleIntent(getIntent());

        /**
         * 判断打开app是否为第三方应用调起
         */
        handleOpenClick();
    }

    /**
     * Set in onCreate; it is null on devices without NFC hardware.
     */
    private NfcAdapter mNfcAdapter;

    /**
     * nfc适配器初始化
     */
    public int nfcAdapterInitialize() {
        /**
         * 获取Nfc适配器实例
         */
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // Returns 0 when there is no NFC hardware, and 0 after opening the NFC settings screen
        // when NFC is switched off. It returns 1 only when an enabled adapter exists. The caller
        // gets no later signal if the user turns NFC on in settings.
        if (adapter == null) {
            Toast.makeText(this, "不支持nfc", Toast.LENGTH_SHORT).show();
            return 0;
        }
        if (!adapter.isEnabled()) {
            Toast.makeText(this, "nfc没有开启", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            return 0;
        }
        return 1;
    }

    /**
     * 判断是第三方调起app还是通过电商调起
     */
    private void handleOpenClick() {
        // The notification JSON is taken first from the intent's data URI, and from the
        // JMessageExtra extra only if the data gave nothing. This runs only from onCreate, so
        // intents that reach an existing instance through onNewIntent are not parsed here.
        String msg = null;

        Log.d(TAG, "用户点击打开了极光推送通知");

        if (null != this.getIntent().getData()) {
            msg = this.getIntent().getData().toString();
        }
        if (TextUtils.isEmpty(msg) && null != this.getIntent().getExtras()) {
            msg = this.getIntent().getExtras().getString("JMessageExtra");
        }

        Log.w(TAG, "msg content is " + msg);

        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            // JSON格式解析
            JSONObject jsonObject = new JSONObject(msg);
            String msgId = jsonObject.optString(KEY_MSGID);
            // optInt gives 0 when rom_type is missing. The value is narrowed to a byte because
            // reportNotificationOpened takes the push channel as a byte.
            byte whichPushSDK = (byte) jsonObject.optInt(KEY_WHICH_PUSH_SDK);
            String title = jsonObject.optString(KEY_TITLE);
            String content = jsonObject.optString(KEY_CONTENT);
            // optString returns an empty string when n_extras is absent, and getMapForJson then
            // turns it into an empty map instead of failing.
            String extraString = jsonObject.optString(KEY_EXTRAS);

            //JPushPlugin插件记录的
            JPushPlugin.openNotificationTitle = title;
            JPushPlugin.openNotificationAlert = content;
            JPushPlugin.openNotificationExtras = getMapForJson(extraString);

            Log.e(TAG, "JPushPlugin.openNotificationExtras: " + JPushPlugin.openNotificationExtras);
            // The same title, alert and extras that were just stored in JPushPlugin's static
            // fields are also pushed to the web layer at once.
            JPushPlugin.transmitNotificationOpen(title, content, JPushPlugin.openNotificationExtras);
            //上报消息的打开行为
            JPushInterface.reportNotificationOpened(this, msgId, whichPushSDK);

        } catch (JSONException e) {
            Log.w(TAG, "parse notification error"); // json解析错误
        }

    }

    /**
     * Copies only the top-level pairs, so nested objects stay JSONObject or JSONArray values:
     * {"a":1,"b":{"c":2}} gives a=1 and b as a JSONObject. Any exception, such as an empty or
     * malformed string, yields a new empty HashMap, never null.
     */
    public static Map<String, Object> getMapForJson(String jsonStr) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            Map<String, Object> valueMap = new HashMap<String, Object>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HashMap<String, Object>();
    }

    /**
     * Intents delivered to the running instance go only through handleIntent. getIntent() still
     * returns the launch intent, because setIntent is not called, so handleOpenClick would not see
     * them.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //处理新的Intent
        handleIntent(intent);
        Log.e(TAG, "onNewIntent: 接到新的intent" + intent);
    }

    /**
     * 根据操作解析Intent
     *
     * @param mIntent 意图来源
     */
    private void handleIntent(Intent mIntent) {
        /**
         * button点击过跳转到本App，获取其数据
         */
        String action = mIntent.getAction();
        Uri intentData = mIntent.getData();
        if ((Intent.ACTION_VIEW.equals(action)) && (null != intentData)) {
            Log.e(TAG, "handleIntent: " + intentData);
            String tempIntentData = intentData.toString();
            JSONObject paramsData = new JSONObject();
            String[] tempParamsArray = tempIntentData.split("\\?");
            String baseUrl = tempParamsArray[0];
            Log.e(TAG, "baseUrl: " + baseUrl);
            if (tempParamsArray.length == 2) {
                if (tempParamsArray[1].contains("&")) {
                    for (String keyValue : tempParamsArray[1].split("&")) {
                        try {
                            // split with limit -1 keeps a trailing empty value, so k= stores "". A
                            // pair without = also stores "". Only index 1 is kept, so k=a=b stores
                            // "a".
                            paramsData.put(keyValue.split("=", -1)[0], keyValue.contains("=") ? keyValue.split("=", -1)[1] : "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        paramsData.put(tempParamsArray[1].split("=", -1)[0], tempParamsArray[1].contains("=") ? tempParamsArray[1].split("=", -1)[1] : "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.e(TAG, "paramsData: " + paramsData);
            // 商城模块跳转url地址为测试或者正式环境
            if (baseUrl.contains("portal.example/shareToApp-owner-vue/product") ||
                    baseUrl.contains("testportal.example/shareToApp-owner-vue/product") ||
                    baseUrl.contains("portal.example/shareToApp-owner-vue/qualityLife") ||
                    baseUrl.contains("testportal.example/shareToApp-owner-vue/qualityLife") ||
                    baseUrl.contains("portal.example/shareToApp-owner-vue/activityTemplate") ||
                    baseUrl.contains("testportal.example/shareToApp-owner-vue/activityTemplate") ||
                    baseUrl.contains("testportal.example/shareToApp-owner-vue/flashSaleGoods") ||
                    baseUrl.contains("portal.example/shareToApp-owner-vue/flashSaleGoods") ||
                    baseUrl.contains("testportal.example/shareToApp-owner-vue/myfamily") ||
                    baseUrl.contains("portal.example/shareToApp-owner-vue/myfamily")
            ) {
                // Matching uses contains. Each portal.example path is a substring of its
                // testportal.example counterpart, so the production patterns already match both
                // hosts.
                Map<String, Object> extras = new HashMap<String, Object>();
                Map<String, Object> userInfo = new HashMap<String, Object>();
                extras.put("flag", "00001");
                // type is the last path segment, for example product or myfamily. The parsed query
                // becomes params, and flag 00001 is fixed for this branch.
                extras.put("type", baseUrl.split("/")[baseUrl.split("/").length - 1]);
                extras.put("params", paramsData);
                userInfo.put("extras", extras);
                Log.e(TAG, "extras: " + extras);
                Log.e(TAG, "userInfo: " + userInfo);
                JPushPlugin.transmitNotificationOpen("", "", extras);
            }
        }

        //首页icon跳转到消息列表
        if (mIntent.getBooleanExtra("toMsgList", false)) {
            // Reached when the launching intent carries toMsgList=true. The web layer receives
            // flag 00010 with _j_type jmessage, and an empty title and alert.
            Map<String, Object> extras = new HashMap<String, Object>();
            Map<String, Object> userInfo = new HashMap<String, Object>();
            extras.put("_j_type", "jmessage");
            extras.put("flag", "00010");
            userInfo.put("extras", extras);
            JPushPlugin.transmitNotificationOpen("", "", extras);
        }

        /**
         * 卡片被扫描到时的Intent动作
         */
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(mIntent.getAction())
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(mIntent.getAction())
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(mIntent.getAction())) {
            // This check runs after the deep-link and message-list checks, so an intent whose
            // action is one of the NFC discovery actions is still forwarded here. The return is
            // the last statement.
            Log.e(TAG, "handleIntent: NFC信息如下");
            Log.e(TAG, "handleIntent: " + mIntent.getExtras());
            disposeNfcIntent(mIntent);
            return;
        }
    }

    /**
     * 处理识别到Nfc卡的信息
     *
     * @param mIntent 来自Nfc额外信息写入的Intent
     */
    private void disposeNfcIntent(Intent mIntent) {
        Log.d(TAG, "intent.getAction() = " + mIntent.getAction());
        // Only NDEF discovery is handled. Tech and tag discoveries reach this method but produce
        // nothing.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(mIntent.getAction())) {
            //目前仅支持ndef数据探测到时启动app
            Parcelable[] ndef = mIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if ((null == ndef) || (0 == ndef.length)) {
                return;
            }
            NdefMessage nfcMsg = (NdefMessage) ndef[0];
            // At least four records are required. Record 2's payload becomes type and record 3's
            // payload becomes NFCData, both decoded as UTF-8, and records 0 and 1 are not read.
            // For example, records whose payloads at 2 and 3 are door and abc give type door and
            // params {"NFCData":"abc"}.
            if (nfcMsg.getRecords().length < 4) {
                return;
            }

            try {
                Map<String, Object> extras = new HashMap<String, Object>();
                Map<String, Object> userInfo = new HashMap<String, Object>();
                JSONObject paramsData = new JSONObject();
                paramsData.put("NFCData", new String(nfcMsg.getRecords()[3].getPayload(), "UTF-8"));
                extras.put("flag", "NFCFLAG");
                extras.put("type", new String(nfcMsg.getRecords()[2].getPayload(), "UTF-8"));
                extras.put("params", paramsData);
                userInfo.put("extras", extras);

                Log.e(TAG, "extras: " + extras);

                Log.e(TAG, "userInfo: " + userInfo);

                JPushPlugin.transmitNotificationOpen("", "", extras);
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 添加邻里模块消息接收
     */
    public void addVisitorHoeLisenter() {
        // Removes the receiver left by an earlier instance, then builds a new one and registers it
        // with LocalBroadcastManager for jumpToXT, so a web-layer broadcast reaches only the
        // newest activity.
        if (webBroadcastReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(webBroadcastReceiver);
        webBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle extras = intent.getExtras();
                java.util.Set<String> keys = extras.keySet();
                StringBuilder params = new StringBuilder();
                for (String key : keys) {
                    // Extras whose value equals the empty string are dropped; the rest are
                    // appended as key=value& in the Bundle's key order. For example, AREA_CODE=A1,
                    // room="" and id=9 give AREA_CODE=A1&id=9& (the order may vary).
                    if (!Objects.equals(extras.get(key), "")) {
                        params.append(key).append("=").append(extras.get(key)).append("&");
                    }
                }
                // AREA_CODE also stays inside params. It is passed separately so that jumpToWeb
                // can match it against the server's area list.
                String areaCode = extras.getString("AREA_CODE");
                jumpToWeb(params,areaCode);

            }
        };
        try {
            // Any exception from unregistering on the activity context is caught and only logged,
            // so the LocalBroadcastManager registration below still runs.
            unregisterReceiver(webBroadcastReceiver);
        } catch (Exception e) {
            Log.d("boraderror", "未发现广播");
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(
                webBroadcastReceiver,
                new IntentFilter("jumpToXT")
        );
    }

    /**
     * Passing null key and trust managers to init selects the platform defaults, so server
     * certificates are checked against the system trust store. The method returns null if TLS is
     * unavailable or init throws.
     */
    public SSLContext getSLLContext() {
        SSLContext sslcontext = null;
        try {
            sslcontext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslcontext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sslcontext;
    }
    /**
     * 跳转到web
     *
     * @param params
     */
    private void jumpToWeb(StringBuilder params, String areaCode) {
        //从preferences中获取保存的值
        SharedPreferences preferences = getSharedPreferences("appUrl", Context.MODE_PRIVATE);
        // The dictionary endpoint is chosen from the stored appUrl. An exact match with the
        // production default selects iot.example. Otherwise a URL containing test151portal or
        // showportal picks that host, and anything else falls back to testportal.
        String appUrl = preferences.getString("appUrl", "https://portal.example/");
        String geturl = "";
        if (appUrl.equals("https://portal.example/")) {
             geturl =
                    "https://iot.example/subsystem/system/dic/getSystemDicByParentIdContent1?parentId=PH&pageSize=100&pageNum=1";//url地址
        } else {
            if (appUrl.contains("https://test151portal.example/")) {
                geturl =
                        "https://test151portal.example/xwj-aiot-sysconfig/system/dic/getSystemDicByParentIdContent1?parentId=PH&pageSize=100&pageNum=1";//url地址
            } else if (appUrl.contains("https://showportal.example/")) {
                geturl =
                        "https://showportal.example/subsystem/system/dic/getSystemDicByParentIdContent1?parentId=PH&pageSize=100&pageNum=1";//url地址

            } else {
                geturl =
                        "https://testportal.example/xwj-aiot-sysconfig/system/dic/getSystemDicByParentIdContent1?parentId=PH&pageSize=100&pageNum=1";//url地址

            }
        }
        // A new client with a 5 second connect timeout is built for each call. enqueue runs the
        // callbacks on an OkHttp worker thread, which is why the toasts and startActivity are
        // posted with runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(geturl).build();
        client.setSslSocketFactory(getSLLContext().getSocketFactory());
        client.setConnectTimeout(5, TimeUnit.SECONDS);
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyCordovaActivity.this, "似乎已断开与互联网的连接", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read to a string on the worker thread before posting. string()
                // consumes the body, so it can be read only once.
                String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                Gson gson = new Gson();
                                WebUrl webUrl = gson.fromJson(result, WebUrl.class);
                                // Each list item's remark is itself a JSON string that is parsed
                                // into a RemarkBean. The first entry whose AREA_CODE is a
                                // substring of the broadcast areaCode wins: with areaCode CITY-A1
                                // and remarks A1 then A, A1 is taken.
                                List<WebUrl.DataBean.ListBean> list = webUrl.getData().getList();
                                String baseUrl = null;
                                for (int i = 0; i < list.size(); i++) {
                                    WebUrl.RemarkBean remarkBean = gson.fromJson(list.get(i).getRemark(), WebUrl.RemarkBean.class);
                                    String area_code = remarkBean.getAREA_CODE();
                                    Log.e("xxxxxxxxaaa",areaCode+";;;"+area_code +" => "+remarkBean.getBASE_URL());
                                    if (areaCode.contains(area_code)){
                                        baseUrl = remarkBean.getBASE_URL();
                                        break;
                                    }
                                }

                                if (!TextUtils.isEmpty(baseUrl)) {
                                    //成功找到对应小区的邻里url
                                    Intent intent = new Intent(MyCordovaActivity.this, XTWebActivity.class);
                                    // deleteCharAt removes the trailing ampersand, for example
                                    // turning AREA_CODE=A1&id=9& into AREA_CODE=A1&id=9. The
                                    // result goes to XTWebActivity as parameter, together with the
                                    // matched base_url.
                                    intent.putExtra("parameter", params.deleteCharAt(params.length() - 1).toString());
                                    intent.putExtra("base_url", baseUrl);
                                    startActivity(intent);
                                }else {
                                    // Reached when no remark matched or the match had an empty
                                    // BASE_URL. Parse failures, including a missing data or list,
                                    // end in the catch below instead.
                                    Toast.makeText(MyCordovaActivity.this, "平台未配置该小区，请联系管理员配置", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(MyCordovaActivity.this, "JSON数据解析异常", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MyCordovaActivity.this, "服务器未返回正确数据", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }
        });

    }


    /**
     * 添加智能家居模块消息接收
     */
    public void addSmartHomeLisenter() {
        // Same replace-and-register pattern as addVisitorHoeLisenter, this time for the
        // jumpToSmartHome action.
        if (smartHomeReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(smartHomeReceiver);
        smartHomeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle extras = intent.getExtras();
                // The phone number is saved before the finishing check, so that a permission
                // callback arriving later still uses the latest value.
                phone = extras.getString("phoneNum");

                if (isFinishing()) {
                    return;
                }
                // All six permissions in mPerms must already be held. Otherwise they are requested
                // with code 555, which onRequestPermissionsResult forwards to EasyPermissions and
                // which ends in onPermissionsGranted or onPermissionsDenied.
                if (EasyPermissions.hasPermissions(MyCordovaActivity.this, mPerms)) {
                    //已经打开权限
                    gotoSmartHome();
                } else {
                    //没有打开相关权限、申请权限
                    EasyPermissions.requestPermissions(MyCordovaActivity.this, "本功能需要申请必要权限，是否继续访问",
                            android.R.string.ok, android.R.string.cancel, 555, mPerms);
                }

            }
        };
        try {
            unregisterReceiver(smartHomeReceiver);
        } catch (Exception e) {
            Log.d("boraderror", "未发现广播");
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(
                smartHomeReceiver,
                new IntentFilter("jumpToSmartHome")
        );
    }

    /**
     * 添加聚合支付模块消息接收
     */
    public void addUnifyPayLisenter() {
        // Registers for ionicToNative, replacing any receiver left by an earlier instance.
        if (payBroadcastReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(payBroadcastReceiver);
        payBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle bundle = intent.getExtras().getBundle("DATA");
                // The flag is saved before the payment starts so that onResume, once the user
                // returns from payment, knows which result broadcast to send.
                broadFlag = intent.getExtras().getString("FLAG");

                UnifyPay.getUnifyPay(MyCordovaActivity.this).newPayInBack(bundle, broadFlag);

            }
        };
        try {
            unregisterReceiver(payBroadcastReceiver);
        } catch (Exception e) {
            Log.d("boraderror", "未发现广播");
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(
                payBroadcastReceiver,
                new IntentFilter("ionicToNative")
        );
    }

    /**
     * MyCordovaActivity配置神策上报信息
     */
    public void addBuryPointLisenter() {
        //获取记录的小区名
        mCommunityName = getBuryProperty(KEY_COMMUNITY_NAME);
        // Values saved by setBuryProperty on an earlier run are restored first, so events sent
        // before the first updateCommunityName broadcast already carry them. A value never saved
        // reads as an empty string.
        mIsLogin = getBuryProperty(KEY_IS_LOGIN);
        Log.d("devlog==>", "初始化：mCommunityName = " + mCommunityName);
        Log.d("devlog==>", "初始化：mIsLogin = " + mIsLogin);
        //更新神策数据上报时的动态属性：小区名和登录状态
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                // The analytics SDK calls this when it builds event properties and reads the
                // fields at that moment, so updates from the receiver below take effect without
                // registering again. On an exception it returns null.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(KEY_COMMUNITY_NAME, mCommunityName);
                    jsonObject.put(KEY_IS_LOGIN, mIsLogin);
                    jsonObject.put("platform_type", "App");
                    Log.d("devlog==>", "getDynamicSuperProperties：community_name = " + mCommunityName + ", is_login = " + mIsLogin);
                    return jsonObject;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
        //添加服务，接收更新小区名与对应的登录状态
        if (updateReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        // On updateCommunityName, areaName and isLogin update both the fields and the saved
        // preferences. A missing isLogin reads as false and is stored as "false".
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //更新小区名
                mCommunityName = intent.getExtras().getString("areaName");
                Log.d("devlog==>", "更新 areaName = " + mCommunityName);
                setBuryProperty(KEY_COMMUNITY_NAME, mCommunityName);

                //更新登录状态
                mIsLogin = intent.getExtras().getBoolean("isLogin") ? "true" : "false";
                Log.d("devlog==>", "更新 isLogin = " + mIsLogin);
                setBuryProperty(KEY_IS_LOGIN, mIsLogin);
            }
        };

        // As in the other listeners, a failed unregister on the activity context is only logged.
        try {
            unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            Log.d("devlog==>", "addBuryPointLisenter: 未发现广播");
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(
                updateReceiver,
                new IntentFilter("updateCommunityName")
        );
    }

    /**
     * 存储小区名与登录状态，持久化
     *
     * @param key
     * @param value
     */
    public void setBuryProperty(String key, String value) {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously on the calling thread, which is the
        // main thread when called from the receiver.
        Log.d("devlog==>", "setBuryProperty:  key = " + key + ", value = " + value);
        SharedPreferences settings = getSharedPreferences("buryPointSetting", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获取上次存储的小区名与登录状态
     *
     * @param key
     */
    private String getBuryProperty(String key) {
        Log.d("devlog==>", "getBuryProperty:  key = " + key);
        SharedPreferences settings = getSharedPreferences("buryPointSetting", 0);
        // Returns an empty string when the key has never been saved.
        String value = settings.getString(key, "");
        Log.d("devlog==>", "getBuryProperty:  return value = " + value);
        return value;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush resume and pause calls are paired in onResume and onPause.
        JPushInterface.onResume(this);
        // Runs only when a payment is pending and UnifyPay has an instance. After 1000 ms the flag
        // is mapped to a broadcast action for the web layer.
        if (broadFlag != null && UnifyPay.unifyPay != null) {
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    String broadName = "";
                    // Each known flag maps to one action name, so 345 gives payBillBack. An
                    // unknown non-empty flag, like an empty one, leaves broadName empty.
                    if (!StringUtils.isEmpty(broadFlag)) {
                        if (broadFlag.equals("123")) {
                            //从物业缴费过来
                            broadName = "payBack";
                        } else if (broadFlag.equals("234")) {
                            //APP充值中心
                            broadName = "paymentBack";
                        } else if (broadFlag.equals("345")) {
                            //代缴账单
                            broadName = "payBillBack";
                        } else if (broadFlag.equals("456")) {
                            //物业缴费列表
                            broadName = "propertyPayBack";
                        } else if (broadFlag.equals("567")) {
                            //代缴账单列表
                            broadName = "newPayBack";
                        } else if (broadFlag.equals("678")) {
                            //订单详情列表
                            broadName = "orderListPayBack";
                        } else if (broadFlag.equals("789")) {
                            //订单详情页
                            broadName = "orderDetailPayBack";
                        } else if (broadFlag.equals("520")) {
                            //AI健康结算列表
                            broadName = "AIHealthPayBack";
                        }
                    } else {
                        Log.i("MyCordovaActivity", "pay type empty.");
                    }
                    // The flag is cleared before sending, so a later onResume does not report the
                    // same payment again. sendBroadcastSync delivers to matching receivers before
                    // it returns.
                    broadFlag = null;
                    Intent backtoIonicIntent = new Intent(broadName);
                    LocalBroadcastManager.getInstance(MyCordovaActivity.this).sendBroadcastSync(backtoIonicIntent);
                }
            }, 1000);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A broadcast is sent on every focus change. Only a loss of focus uses the windowFocusOut
        // action.
        String focusName = "";
        if (!hasFocus) {
            //窗口失焦
            focusName = "windowFocusOut";
        }

        Intent backtoIonicIntent = new Intent(focusName);
        LocalBroadcastManager.getInstance(MyCordovaActivity.this).sendBroadcastSync(backtoIonicIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public Resources getResources() {
        // A fresh Configuration is reset to defaults, for example fontScale 1, and applied on
        // every call. Text sizes therefore ignore the user's system font scale.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * The confirm button requests any missing storage permission with REQUEST_EXTERNAL_STORAGE, or
     * downloads at once when both are held. Either way the dialog closes, and after a grant the
     * download restarts from the DOWN_URL field, not from downUrl.
     */
    public void popUpdate(String content, final String downUrl) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(this, R.layout.custom_alert_dialog, null);
        dialog.setView(dialogView);

        dialog.show();
        // The width is 265 dp converted to pixels with dip2px. It is set after show() so that it
        // applies to the window being shown.
        dialog.getWindow().setLayout(StatusBarUtil.dip2px(this,265),ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With back and search consumed by keylistener and setCancelable(false), the dialog closes
        // only through its two buttons.
        dialog.setOnKeyListener(keylistener);
        dialog.setCancelable(false);

        TextView version = dialogView.findViewById(R.id.version);
        version.setText(targetVersionName);
        TextView messageView = dialogView.findViewById(R.id.message);
        // An empty server text is replaced with DEFAULT_CONTENT. forceUpdate has no such fallback.
        if (StringUtils.isEmpty(content)) {
            messageView.setText(DEFAULT_CONTENT);
        } else {
            messageView.setText(content);
        }
        //设置滚动
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        Button confirmButton = dialogView.findViewById(R.id.btn_confirm);
        confirmButton.setText("立即升级");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                List<String> permissionList = new ArrayList<>();
                //动态申请权限
                if (ContextCompat.checkSelfPermission(MyCordovaActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (ContextCompat.checkSelfPermission(MyCordovaActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (permissionList.size() > 0) {
                    String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                    ActivityCompat.requestPermissions(MyCordovaActivity.this, permissions, REQUEST_EXTERNAL_STORAGE);
                } else {
                    download(downUrl);
                }
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        Button cancelButton = dialogView.findViewById(R.id.btn_cancel);
        cancelButton.setText("下次再说");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void getAppVersion() {
        GetAppVersionAPI appVersionAPI = new GetAppVersionAPI(this);
        // The static isNewApi flag chooses GET or POST. Both deliver to MyGetAppVersionAPI, which
        // checks the same flag to choose how to parse the reply.
        if (GetAppVersionAPI.isNewApi) {
            appVersionAPI.doHttpGet(new MyGetAppVersionAPI());
        } else {
            appVersionAPI.doHttpPost(new MyGetAppVersionAPI());
        }
    }

    /**
     * Works like popUpdate, except that the cancel button finishes the activity, so the app cannot
     * be used without updating. processData shows this dialog after a 3000 ms delay.
     */
    public void forceUpdate(String content, final String downUrl) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(this, R.layout.custom_alert_dialog, null);
        dialog.setView(dialogView);

        dialog.show();
        dialog.getWindow().setLayout(StatusBarUtil.dip2px(this,265),ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setOnKeyListener(keylistener);
        dialog.setCancelable(false);

        TextView version = dialogView.findViewById(R.id.version);
        version.setText(targetVersionName);
        TextView messageView = dialogView.findViewById(R.id.message);
        messageView.setText(content);

        Button confirmButton = dialogView.findViewById(R.id.btn_confirm);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                List<String> permissionList = new ArrayList<>();
                //动态申请权限
                if (ContextCompat.checkSelfPermission(MyCordovaActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (ContextCompat.checkSelfPermission(MyCordovaActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (permissionList.size() > 0) {
                    String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                    ActivityCompat.requestPermissions(MyCordovaActivity.this, permissions, REQUEST_EXTERNAL_STORAGE);
                } else {
                    download(downUrl);
                }
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        Button cancelButton = dialogView.findViewById(R.id.btn_cancel);
        cancelButton.setText("退出");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    /**
     * Consumes the first back event, where repeat count is 0, and every search key event. All
     * other keys, including held-back repeats, return false and get normal handling.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            Log.d("data", "onKey: keyCode = " + keyCode);
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) { //拦截返回键
                Log.d("data", "onKey: Press back key, return true. ");
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                Log.d("data", "onKey: Press search key, return true. ");
                return true;
            } else {
                Log.d("data", "onKey: return false. ");
                return false;
            }
        }
    };

    /**
     * 检查文件是否存在
     */
    public boolean fileIsExists(String strFile) {
        // Any exception while checking, for example a null path, counts as not existing.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 删除文件
     *
     * @param delFile 要删除的文件名
     * @return 删除成功返回true，否则返回false
     */
    @Override
    public boolean deleteFile(String delFile) {
        // Replaces Context.deleteFile for this activity. The argument is treated as a full path
        // instead of a name inside the app's private files directory. It returns false when the
        // file is missing or an exception occurs.
        try {
            File file = new File(delFile);
            if (file.exists()) {
                return file.delete();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true only when the saved downloadVersion equals the target and the APK is on disk.
     * If the file exists but was saved for another version, it is deleted. If the file is gone
     * while the version matches, the record is removed. For example, saved 41 with target 42 and
     * the file present deletes the file and returns false.
     */
    private boolean hasDownloadApk(int targetVersion) {
        Log.d("MyCordovaAcitivity", "hasDownloadApk: targetVersion = " + targetVersion);
        SharedPreferences sharedPreferences = getSharedPreferences("otaSetting", Context.MODE_PRIVATE);
        int downloadVersion = sharedPreferences.getInt("downloadVersion", 0);
        boolean ret = downloadVersion == targetVersion;

        // The same fixed path at the external storage root is used by download, hasDownloadApk,
        // clearDownloadApk and both install paths.
        String apkName = Environment.getExternalStorageDirectory() + "/yezhu.apk";
        boolean isExist = fileIsExists(apkName);
        if (isExist) {
            Log.d("MyCordovaAcitivity", "hasDownloadApk: " + apkName + " is exist. ");
            if (!ret) {
                //只有保存的版本不等于想要的版本，才删除文件
                deleteFile(apkName);
            }
        } else {
            Log.d("MyCordovaAcitivity", "hasDownloadApk: " + apkName + " is not exist. ");
            if (ret) {
                //要删除
                sharedPreferences.edit().remove("downloadVersion").commit();
                ret = false;
            }
        }
        Log.d("MyCordovaAcitivity", "hasDownloadApk: downloadVersion = " + downloadVersion + ", return " + ret);
        return ret;
    }

    /**
     * Called only after a successful download, so the saved version always refers to a finished
     * APK file.
     */
    private void setDownloadApk(int targetVersion) {
        Log.d("MyCordovaAcitivity", "setDownloadApk: targetVersion = " + targetVersion);
        SharedPreferences sharedPreferences = getSharedPreferences("otaSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("downloadVersion", targetVersion);
        editor.commit();
    }

    /**
     * Called when the installed version equals the server target. The record and the APK are
     * removed only when the saved version is that same number; for example, saved 42 and target 42
     * deletes both.
     */
    private void clearDownloadApk(int targetVersion) {
        Log.d("MyCordovaAcitivity", "clearDownloadApk: targetVersion = " + targetVersion);
        SharedPreferences sharedPreferences = getSharedPreferences("otaSetting", Context.MODE_PRIVATE);
        int downloadVersion = sharedPreferences.getInt("downloadVersion", 0);
        Log.d("MyCordovaAcitivity", "clearDownloadApk: downloadVersion = " + downloadVersion);
        if (downloadVersion == targetVersion) {
            sharedPreferences.edit().remove("downloadVersion").commit();
            Log.d("MyCordovaAcitivity", "clearDownloadApk: remove downloadVersion");
            String apkName = Environment.getExternalStorageDirectory() + "/yezhu.apk";
            deleteFile(apkName);
        }
    }

    private void forceFinish() {
        // Only in forced mode is the activity closed after the installer is started; in prompt
        // mode the app keeps running.
        if (isForceUpdate) { //强制升级模式，跳转后finish
            Log.i("data", "forceFinish：强制升级模式，跳转安装页面后，退出app。");
            finish();
        } else {
            Log.i("data", "forceFinish：非强制升级模式，不退出app。");
        }
    }

    private void installAllVersionApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // On Android 8 and later, a missing install permission is requested with code 888.
        // onRequestPermissionsResult then continues the install or opens the unknown-sources
        // settings screen.
        if (Build.VERSION.SDK_INT >= 26) { //>=android 8
            if (getPackageManager().canRequestPackageInstalls()) {
                installApk();
                forceFinish();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 888);
            }
            // Returning here skips the trailing forceFinish: the branch above either already
            // called it or leaves it to the permission callbacks.
            return;
        } else if (Build.VERSION.SDK_INT >= 24) { //7.0 以上 8.0 以下
            // On Android 7.x the file is shared as a content URI from the FileProvider authority
            // (package name plus .provider), with a temporary read grant for the installer.
            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory(), "/yezhu.apk"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(intent);
        } else { //7.0 以下
            // Below Android 7 a plain file URI is passed to the installer.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String apkPath = new File(Environment.getExternalStorageDirectory(), "/yezhu.apk").getAbsolutePath();
            Uri uri = Uri.fromFile(new File(apkPath));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        }
        forceFinish();
    }


    private void processData(String jsonStr) {
        if (StringUtils.isEmpty(jsonStr)) return;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String resultCode = jsonObject.getString("resultCode");
            // resultCode is compared as the string "0". Any other code only logs msg.
            if (resultCode.equals("0")) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    String versionCodeString = data.optString("versionCode");
                    // versionCode arrives as a string and is parsed to an int before the
                    // comparison with the installed version.
                    targetVersionCode = Integer.parseInt(versionCodeString);
                    targetVersionName = data.optString("appVersion");
                    DOWN_URL = data.optString("downUrl");
                    CONTENT = data.optString("content");
                    Log.d("data", "processData: versionCode = " + versionCodeString);
                    Log.d("data", "processData: downUrl = " + DOWN_URL);
                    String contentMessage = CONTENT;

                    // A versionStatus of 1 stops the check before any version comparison, so no
                    // dialog appears.
                    int versionStatus = data.optInt("versionStatus");
                    if (versionStatus == 1) {
                        Log.d("data", "processData: 当前版本处于禁用状态。");
                        return; //处于禁用状态
                    }

                    try {
                        int curVersionCode = getVersionCode();
                        // Compares the server target with the installed versionCode. For example,
                        // target 42 against installed 41 takes the update branch, target 41 cleans
                        // up, and target 40 only logs.
                        if (targetVersionCode > curVersionCode) {
                            int updateType = data.optInt("updateType"); //升级方式
                            Log.d("data", "processData: updateType = " + updateType);
                            if (updateType == 0) {//0：暂时不支持
                                Log.d("data", "processData: 不支持静默升级方式。");
                            } else if (updateType == 1) {//1：强制升级
                                isForceUpdate = true;
                                //强制升级的版本 targetVersionCode 是否下载过
                                if (hasDownloadApk(targetVersionCode)) {
                                    installAllVersionApk();
                                } else {
                                    // With no finished download for this version, the forced
                                    // dialog appears after a 3000 ms delay.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            forceUpdate(CONTENT, DOWN_URL);
                                        }
                                    }, 3000);
                                }
                            } else { //2：提示升级
                                isForceUpdate = false;
                                // In prompt mode, an APK already downloaded for this version goes
                                // straight to the installer and no dialog is shown.
                                if (hasDownloadApk(targetVersionCode)) {
                                    installAllVersionApk();
                                } else {
                                    popUpdate(contentMessage, DOWN_URL);
                                }
                            }
                        } else if (targetVersionCode == curVersionCode) {
                            // The app is already on the target version, so any saved APK record
                            // and file for it are removed.
                            clearDownloadApk(targetVersionCode);
                        } else {
                            Log.d("data", "processData: 不需要升级 ");
                            Log.d("data", "processData: targetVersionCode -> " + targetVersionCode);
                            Log.d("data", "processData: curVersionCode -> " + curVersionCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d("data", "processData: 返回错误信息 -> " + jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed package's versionCode. A lookup failure is thrown to the caller as
     * Exception.
     */
    public int getVersionCode() throws Exception {
        PackageManager pm = getPackageManager();//获取包管理器
        PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);//通过包管理器获取指定包名的包信息
        return pi.versionCode;
    }

    /**
     * 下载并安装新的apk文件
     *
     * @param downloadURL
     */
    @SuppressLint("SdCardPath")
    protected void download(String downloadURL) {
        // xUtils GET with auto-resume, so an interrupted download continues into the same fixed
        // file path.
        RequestParams params = new RequestParams(downloadURL);
        params.setAutoResume(true);
        params.setSaveFilePath(Environment.getExternalStorageDirectory() + "/yezhu.apk");
        // 取消的时候是否立即停止下载，Fast 不会确保断点续传的记录是正确的。
        params.setCancelFast(true);
        downloadHandler = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the progress dialog is closed and a toast is shown. No retry is made,
                // and the saved version is not changed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(MyCordovaActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                System.out.println("提示更新失败" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onSuccess(File result) {
                // The version is recorded before the installer starts, so that a later launch can
                // reuse the file through hasDownloadApk.
                Log.i("MyCordovaActivity", "onSuccess：isForceUpdate =" + isForceUpdate);
                if (progressDialog != null && progressDialog.isShowing()) {
                    Log.i("MyCordovaActivity", "onSuccess：关闭下载进度条");
                    progressDialog.dismiss();
                }

                setDownloadApk(targetVersionCode);
                installAllVersionApk();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                System.out.println("开始下载");
                // The progress dialog is created when the transfer starts. It stays cancelable
                // outside forced mode, and that choice decides whether onLoading can stop the
                // download.
                progressDialog = new ProgressDialog(MyCordovaActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("正在下载中...");
                progressDialog.setProgress(0);
                if (isForceUpdate) {
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {//下载中
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Bytes are used as max and progress, and the label shows megabytes: current
                    // 5242880 of total 10485760 displays 5.00M/10.00M.
                    progressDialog.setMax((int) total);
                    progressDialog.setProgress((int) current);
                    String progress = String.format("%.2fM/%.2fM", current * 1.0f / 1024 / 1024, total * 1.0f / 1024 / 1024);
                    Log.d("MyCordovaActivity", "onLoading:  " + progress);
                    progressDialog.setProgressNumberFormat(progress);
                } else {
                    // Once the dialog is no longer showing, for example after back in prompt mode,
                    // the download is cancelled. setCancelFast(true) makes the stop immediate.
                    downloadHandler.cancel();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code is checked in its own if, so a single result is matched against every
        // code in turn.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i("MyCordovaActivity", "onRequestPermissionsResult：requestCode=" + requestCode);
        // The storage result for the update dialogs. Any denial stops the flow, and only full
        // consent restarts download with DOWN_URL.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    System.out.println("用户未授权，不进入下载。");
                    return;
                }
            }
            download(DOWN_URL); //有权限，继续下载过程
        }
        // only a LLing door call asks with 198 and waits for this answer
        if (requestCode == 198 && evletixPlugin.currentCallbackContext != null) {
            // callFaild runs for every result with code 198 while a callback context is pending,
            // whether or not the permission was granted.
            evletixPlugin.callFaild();
        }
        if (requestCode == 888) {
            // A granted install permission installs at once. A refusal opens the unknown-sources
            // settings screen with code 999, and onActivityResult continues from there.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("MyCordovaActivity", "onRequestPermissionsResult：call installApk");
                installApk();
                forceFinish();
            } else { //用户拒绝授权...
                Log.i("MyCordovaActivity", "onRequestPermissionsResult：跳转设置页面 isForceUpdate=" + isForceUpdate);
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(intent, 999);
            }
        }
        // Forwards the smart-home result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        if (requestCode == 555) {
            // EasyPermissions 处理权限执行相关
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("MyCordovaActivity", "onActivityResult：requestCode = " + requestCode);
        Log.i("MyCordovaActivity", "onActivityResult：resultCode = " + resultCode);
        Log.i("MyCordovaActivity", "onActivityResult：data = " + data);
        //上面打开的是未知来源应用安装设置页面，
        //在这里再接着安装
        if (requestCode == 999) {
            Log.i("MyCordovaActivity", "onActivityResult：从设置界面返回， isForceUpdate=" + isForceUpdate);
            if (Build.VERSION.SDK_INT >= 26) { //>=android 8
                if (getPackageManager().canRequestPackageInstalls()) {
                    Log.i("MyCordovaActivity", "onActivityResult：用户已授权安装未知应用，进入安装页面");
                    installApk();
                    forceFinish();
                } else {
                    Log.i("MyCordovaActivity", "onActivityResult：用户未授权安装未知应用");
                    forceFinish();
                }
            }
        }
    }

    /**
     * Always shares the APK through FileProvider. It is reached only from the Android 8 and later
     * paths, where a content URI is required.
     */
    public void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory(), "/yezhu.apk"));
        //Android 7.0 以上进行应用间共享文件时需要添加临时权限
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        //打开Apk
        startActivity(intent);
    }

    /**
     * 设置状态栏全屏
     */
    public void setStatusBarFullScreen() {
        // Lets content draw behind a translucent status bar and asks for dark status bar icons;
        // the colour fallback is used only when dark icons are not supported.
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * 设置全屏
     */
    public void setFullscreen() {
        // Called from makeWebView before setContentView. That order is required because
        // requestWindowFeature fails once content has been added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * 退出全屏
     */
    public void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow()
                .getAttributes();
        // Only the FLAG_FULLSCREEN bit is cleared; the other window flags are kept, and
        // FLAG_LAYOUT_NO_LIMITS is cleared next.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread because this runs from onCreate.
        gHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d("devlog", "gHandler回调: 恢复背景 " + msg);
                // Colour 0 is fully transparent, so the decor view stops painting its own
                // background.
                getWindow().getDecorView().setBackgroundColor(0);
            }
        };
        Log.d("devlog", "gHandler: " + gHandler);
    }

    /**
     * 所有的数据获得授权成功之后的回调
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i("TAG", "获取成功的权限有：" + perms);
        // Navigates only when all six entries of mPerms are in the granted list. For a partial
        // grant, EasyPermissions also reports the denied ones to onPermissionsDenied.
        if (perms.size() == 6) {
            gotoSmartHome();
        }
    }

    /**
     * 所有的数据获得授权失败之后的回调
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a toast is shown; the request is not repeated until the next jumpToSmartHome
        // broadcast.
        Toast.makeText(this, "获取权限失败，请重试", Toast.LENGTH_LONG).show();
    }

    /**
     * 跳转智能家居
     */
    public void gotoSmartHome() {

        // Passes the phone number from the last jumpToSmartHome broadcast, which is null if none
        // has arrived.
        SmartHomeUtil.getSmartHome().gotoSmartHome(this, phone);
    }

    /**
     * 根据不同的pushSDK获取名称
     *
     * @param which_pushSDK
     * @return
     */
    private String getPushSDKName(byte which_pushSDK) {
        String name;
        // 根据不同的pushSDK获取名称
        switch (which_pushSDK) {
            case 0:
                // 默认的 jpush
                name = "jpush";
                break;
            case 1:
                // 小米
                name = "xiaomi";
                break;
            case 2:
                // 华为
                name = "huawei";
                break;
            case 3:
                // 魅族
                name = "meizu";
                break;
            case 4:
                // OPPO
                name = "oppo";
                break;
            case 5:
                // VIVO
                name = "vivo";
                break;
            case 8:
                // fcm
                name = "fcm";
                break;
            default:
                // 默认的 jpush
                name = "jpush";
        }
        return name;
    }

    /**
     * Listener for the version request in both its GET and POST forms. Only onSuccess and onFail
     * do any work.
     */
    class MyGetAppVersionAPI implements WebAPIListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String data) {
            Log.i("data", "-------onSuccess---------返回的数据是：" + data);
            // New-API replies go to processData, which handles forced and prompt updates and the
            // download record.
            if (GetAppVersionAPI.isNewApi) {
                processData(data);
                return;
            }

            if (!StringUtils.isEmpty(data)) {
                // Replies that contain html or body, such as an error page, are skipped before
                // JSON parsing.
                if (data.contains("html") || data.contains("body"))
                    return;
                try {
                    // The old format is a JSON array whose first object gives APP_VERSION,
                    // DOWN_URL and CONTENT. APP_VERSION is parsed as an int and compared with
                    // versionCode, and only the prompt dialog can follow. targetVersionName is not
                    // set on this path, so the dialog's version label keeps its earlier value.
                    JSONArray jsonArray = new JSONArray(data);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.optJSONObject(0);
                        if (jsonObject != null) {
                            String appVersion = jsonObject.optString("APP_VERSION");
                            DOWN_URL = jsonObject.optString("DOWN_URL");
                            String content = jsonObject.optString("CONTENT");

                            try {
                                int curVersionCode = getVersionCode();
                                if (Integer.parseInt(appVersion) > curVersionCode) {
                                    popUpdate(content, DOWN_URL);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onFail(int code, String data) {
            // A failed request is only logged; no update dialog is shown.
            Log.i("data", "-------onFail---------返回的数据是：" + data);
        }

        @Override
        public void onFinish() {

        }
    }

}
