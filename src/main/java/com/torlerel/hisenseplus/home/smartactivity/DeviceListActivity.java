/*
 * Shows the devices of one home in a grid and keeps their usable state current from server replies
 * and a push stream. A message posted at the end of onCreate requests both the home list and the
 * push-channel settings. The home-list reply picks homeId (saved choice or first entry) and
 * requests that home's devices. The device reply filters by subtype code and queries WiFi status
 * for the first device; an online reply then queries per-device logic status, and both replies
 * mutate modelList in place before the adapter refreshes. The push settings open a subscription on
 * a worker thread whose decoded messages are classified by parseRespMsg, which hands home-deletion
 * events to msgHandler for a notification.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.adapter.DeviceListAdapter;
import com.torlerel.hisenseplus.home.adapter.HomeListAdapter;
import com.torlerel.hisenseplus.home.base.MyApplication;
import com.torlerel.hisenseplus.home.model.WifiListStatusModel;
import com.torlerel.hisenseplus.home.smartmodel.DeviceLogicStatusModel;
import com.torlerel.hisenseplus.home.smartmodel.DeviceModel;
import com.torlerel.hisenseplus.home.smartmodel.HomeModel;
import com.torlerel.hisenseplus.home.smartmodel.PushChannelModel;
import com.torlerel.hisenseplus.home.smartutil.ActionData;
import com.torlerel.hisenseplus.home.smartutil.CommUtil;
import com.torlerel.hisenseplus.home.smartutil.CommandRespMsg;
import com.torlerel.hisenseplus.home.smartutil.DevStatusMsg;
import com.torlerel.hisenseplus.home.smartutil.ModuleStatusMsg;
import com.torlerel.hisenseplus.home.smartutil.MsgNotification;
import com.torlerel.hisenseplus.home.smartutil.PicAndTextMsg;
import com.torlerel.hisenseplus.home.smartutil.PullRespBaseMsg;
import com.torlerel.hisenseplus.home.smartutil.PureTextMsg;
import com.torlerel.hisenseplus.home.smartutil.SelfGeneMsg;
import com.torlerel.hisenseplus.home.smartutil.WarningMsg;
import com.torlerel.hisenseplus.home.smartwebapi.GetDeviceLogicStatusListAPI;
import com.torlerel.hisenseplus.home.smartwebapi.GetHomeDeviceListAPI;
import com.torlerel.hisenseplus.home.smartwebapi.GetHomeListAPI;
import com.torlerel.hisenseplus.home.smartwebapi.GetMsgAndChannelsAPI;
import com.torlerel.hisenseplus.home.smartwebapi.GetWifiListStatusAPI;
import com.torlerel.hisenseplus.home.utils.DensityUtil;
import com.torlerel.hisenseplus.home.utils.JsonUtil;
import com.torlerel.hisenseplus.home.utils.SharepreferenceUtil;
import com.google.zxing.client.android.CaptureActivity;
import com.zalmevik.ngxpushstream.Impl.NgxPushStreamClientImpl;
import com.zalmevik.ngxpushstream.NgxPushCallback;
import com.zalmevik.ngxpushstream.PushMessageParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import hz.webapi.WebAPIListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * homeId, modelList, adapter and homeList are shared by the click listeners and every web-API
 * callback below, so each callback reads whatever the most recent reply left there.
 */
public class DeviceListActivity extends AppCompatActivity{
    LinearLayout add_ll;
    ImageView exit_iv;
    ImageView mine_iv;
    TextView homeTv;
    GridView gridview;
    RelativeLayout ll_parent;
    /**
     * One list instance lives for the whole activity; replies clear and refill it rather than
     * replace it, so adapters built on it and the later status callbacks keep working on the same
     * objects.
     */
    List<DeviceModel> modelList = new ArrayList<>();
    DeviceListAdapter adapter;
    String phone;
    /**
     * Set by tapping the home title so the next successful home-list reply opens the chooser popup
     * instead of auto-selecting a home; the reply clears it after showing the popup.
     */
    boolean showWindow;
    /**
     * Replaced wholesale by each successful home-list reply, which then appends an extra entry
     * with homeId 0 that stands for the home-management screen rather than a real home.
     */
    private List<HomeModel> homeList = new ArrayList<>();
    /**
     * -1 means no home chosen yet. Only values above 0 enable adding
     * devices and refreshing after request 906.
     */
    int homeId=-1;
    /**
     * Lets onActivityResult tell the scanner's result apart from screens started with request code
     * 906.
     */
    public static final int REQUEST_CODE=777;
    /**
     * Created during activity construction on the main thread, so it delivers on the main looper;
     * handleMessage ignores message.what, so any message starts both the home-list and
     * push-channel requests.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getHomeList();
            getMsgAndChannels();
        }
    };

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        phone = getIntent().getStringExtra("phone") ;
        Log.e("WWW","HHHHH"+DensityUtil.px2dip(DeviceListActivity.this,64));

        // Views and listeners are all bound before the empty message sent at the end of onCreate,
        // so the first home-list reply can safely write to homeTv and gridview.
        ll_parent = findViewById(R.id.ll_parent);
        add_ll = findViewById(R.id.add_ll);
        exit_iv = findViewById(R.id.exit_iv);
        mine_iv =findViewById(R.id.mine_iv);
        homeTv = findViewById(R.id.homeTv);
        homeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The flag must be set before the request fires, because GetHomeListListener reads
                // it when the reply arrives to decide between the popup and auto-selection.
                showWindow=true;
                getHomeList();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        add_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // homeId stays -1 until a real home has been chosen, and the synthetic entry 0 is
                // never stored here, so this test means a real home is selected.
                if (homeId > 0) {
                    Intent intent = new Intent(DeviceListActivity.this, GatewayToastActivity.class);
                    intent.putExtra("homeId", homeId);
                    // Request code 906 makes onActivityResult reload this home's devices when the
                    // gateway screen returns, whatever its result code.
                    startActivityForResult(intent, 906);
                }else {
                    Toast.makeText(DeviceListActivity.this,"请先创建家！",Toast.LENGTH_SHORT).show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        mine_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent cameraIntent = new Intent(DeviceListActivity.this, CaptureActivity.class);
                cameraIntent.setAction("com.google.zxing.client.android.SCAN");
                cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Restricting the scan intent to this app's package makes the app's own
                // CaptureActivity answer it; the decoded text comes back under REQUEST_CODE.
                cameraIntent.setPackage(getPackageName());
                startActivityForResult(cameraIntent, REQUEST_CODE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        gridview = findViewById(R.id.gridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               DeviceModel model = (DeviceModel) parent.getItemAtPosition(position);
               // Only status 1 counts as usable; that value comes from the WiFi-status reply or is
               // overwritten by a matching logic-status entry, so a device whose last status was 0
               // gets the offline toast instead.
               if (model.getStatus()==1) {
                   Intent intent = new Intent();
                   intent.putExtra("homeId", homeId);
                   intent.putExtra("wifiId", model.getWifiId());
                   intent.putExtra("deviceId", model.getDeviceId());
                   intent.putExtra("DeviceModel", model);
                   intent.putExtra("displayName",model.getDeviceNickName());
                   // Each subtype code accepted by GetHomeDeviceListListener's filter opens its
                   // own control screen under request code 906. For example "039" opens
                   // BindSwitchFirstActivity and "035" opens BindSwitchSecondActivity. A code
                   // outside this chain starts nothing, so the filter and this chain must list the
                   // same codes.
                   if (model.getDeviceSubTypeCode().equals("006")) {//窗帘
                       intent.setClass(DeviceListActivity.this, CurtaincontrollerActivity.class);
                       startActivityForResult(intent,906);
                   }else if (model.getDeviceSubTypeCode().equals("007")) {//六健场景屏
                       intent.setClass(DeviceListActivity.this, ScenescenepanelSixActivity.class);
                       startActivityForResult(intent,906);
                   }else if (model.getDeviceSubTypeCode().equals("008")) {//智能开关控制器
                       intent.setClass(DeviceListActivity.this, SwitchFirstActivity.class);
                       startActivityForResult(intent,906);
                   }else if (model.getDeviceSubTypeCode().equals("009")) {//智能开关控制器
                       intent.setClass(DeviceListActivity.this, SwitchSecondActivity.class);
                       startActivityForResult(intent,906);
                   }else if (model.getDeviceSubTypeCode().equals("010")) {//智能开关控制器
                       intent.setClass(DeviceListActivity.this, SwitchThirdActivity.class);
                       startActivityForResult(intent,906);
                   }else if (model.getDeviceSubTypeCode().equals("029")) {//网关
                       intent.setClass(DeviceListActivity.this, GatewayActivity.class);
                       startActivityForResult(intent,906);
                   }else if (model.getDeviceSubTypeCode().equals("039")) {//微动开关
                       intent.setClass(DeviceListActivity.this, BindSwitchFirstActivity.class);
                       startActivityForResult(intent,906);
                   }else if (model.getDeviceSubTypeCode().equals("035")) {//微动开关
                       intent.setClass(DeviceListActivity.this, BindSwitchSecondActivity.class);
                       startActivityForResult(intent,906);
                   }else if (model.getDeviceSubTypeCode().equals("055")) {
                       intent.setClass(DeviceListActivity.this, AirDetectorActivity.class);
                       startActivityForResult(intent,906);
                   }
               }else{
                   Toast.makeText(DeviceListActivity.this,"离线状态下不可使用",Toast.LENGTH_SHORT).show();
               }
               SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        //获取家列表
        handler.sendEmptyMessage(1);

    }
    private String SCAN_RESULT,home;
    /**
     * Both branches are checked independently; 906 triggers a reload even when the returning
     * screen set no result, because the device list may have changed there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 906) {
            if (homeId > 0) {
                getHomeDeviceList(homeId);
            }
        }
        if (requestCode == REQUEST_CODE){
            if (resultCode == RESULT_OK) {
                // data is only read after RESULT_OK, since a cancelled scan may return no Intent.
                SCAN_RESULT = data.getStringExtra("SCAN_RESULT");
                data.getStringExtra("SCAN_RESULT_FORMAT");
                Log.e("WWW","onActivityResult---SCAN_RESULT>>>"+SCAN_RESULT);
                // 二维码内容以"&"分隔，第二段为家的ID
                String[] parts = SCAN_RESULT != null ? SCAN_RESULT.split("&") : new String[0];
                // The scanned text is split on "&" and the second segment is taken as the home ID.
                // For example "abc&42&x" gives home "42", passed on as a String extra together
                // with the full scan text. A text without "&" starts nothing.
                if (parts.length > 1) {
                    home = parts[1];
                    Intent intent=new Intent(DeviceListActivity.this, JoinHomeInfoActivity.class);
                    intent.putExtra("homeId",home);
                    intent.putExtra("SCAN_RESULT",SCAN_RESULT);
                    startActivity(intent);
                }
            }
        }
    }
    /**
     * Builds a dropdown chooser below parent listing homeList, including the synthetic entry 0,
     * and wires its item clicks to either switching homes or opening home management.
     */
    private void showWindow(View parent) {
        View view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_home, null);
        ListView listView = view.findViewById(R.id.homeLv);
        // 加载数据
        HomeListAdapter adapter = new HomeListAdapter(DeviceListActivity.this,homeList);
        // A fresh HomeListAdapter is built on the current homeList each time, so the popup shows
        // the list from the reply that opened it.
        listView.setAdapter(adapter);
        // 创建PopupWindow对象，其中：
        // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
        // 第三个参数是PopupWindow的高度
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow能否获得焦点
        window.setFocusable(true);
        // 设置PopupWindow是否能响应外部点击事件
        window.setOutsideTouchable(true);
        // 设置PopupWindow的背景
        window.setBackgroundDrawable(new BitmapDrawable());
        // PopupWindow.getWidth returns the width given to the constructor, here MATCH_PARENT (-1),
        // and -1 / 2 is 0 in integer division, so xWindow equals half the display width; on a
        // 1080-pixel-wide display the offset is 540.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int windowsWidth = wm.getDefaultDisplay().getWidth();
        int windowWidthHalf = windowsWidth / 2;
        int xWindow = windowWidthHalf - ((window.getWidth()) /2);
        Log.i("coder","xPos:"+xWindow);
        // The popup is shown below parent, shifted right by xWindow and down by 10 pixels.
        window.showAsDropDown(parent, xWindow,10); //实际获取要显示的位置
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeModel model = (HomeModel) parent.getItemAtPosition(position);
                SharepreferenceUtil util = new SharepreferenceUtil(DeviceListActivity.this, "home");
                // The synthetic entry with homeId 0 opens HomeManagerActivity and leaves the
                // current home untouched.
                if (model.getHomeId()==0){
                    Intent intent = new Intent(DeviceListActivity.this,HomeManagerActivity.class);
                    startActivity(intent);
                }else{
                    // Saving homeId together with flag true in the "home" preferences makes later
                    // home-list replies reselect this home instead of the first one.
                    homeId = model.getHomeId();
                    util.commitInt("homeId",homeId);
                    util.commitBoolean("flag",true);
                    homeTv.setText(""+model.getHomeName());
                    getHomeDeviceList(model.getHomeId());
                }
                if (window != null) {
                    window.dismiss();
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

    }

    public void getHomeList(){
        GetHomeListAPI api = new GetHomeListAPI(this);
        api.doHttpGet(new GetHomeListListener());
    }

    public void getMsgAndChannels() {
        GetMsgAndChannelsAPI api = new GetMsgAndChannelsAPI(this);
        api.doHttpGet(new GetMsgAndChannelsListener());
    }

    /**
     * Handles the home-list reply: on resultCode 0 it replaces homeList, appends the management
     * entry, then either shows the popup or selects a home and requests its devices. A JSON error
     * is only printed and leaves the screen as it was.
     */
    private class GetHomeListListener implements WebAPIListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW","GetHomeList---onSuccess>>>"+result);
            try {
                JSONObject json = new JSONObject(result);
                JSONObject response = json.getJSONObject("response");
                int resultCode = response.getInt("resultCode");
                // Any nonzero resultCode leaves homeList, homeId and the grid unchanged.
                if (resultCode == 0) {
                    homeList.clear();
                    homeList = JsonUtil.stringToList(response.getJSONArray("homeList").toString(), HomeModel.class);
                    int size=0;
                    if (null!=homeList) {
                        size=homeList.size();
                    }
                    Log.e("WWW","GetHomeDeviceList---homeList>>>"+homeList);
                    // The management entry is appended after the server's homes, so it is listed
                    // last in the popup, and the real homes keep their server indexes.
                    HomeModel homeModel = new HomeModel();
                    homeModel.setHomeId(0);
                    homeModel.setHomeName("家庭管理");
                    homeList.add(homeModel);
                    if(showWindow){
                        showWindow(ll_parent);
                        showWindow=false;
                    }else{
                        // Without the saved flag, the first home in the reply is selected and its
                        // devices requested. With it, the home whose ID equals the saved homeId is
                        // selected. Example: saved 12 and reply homes [7, 12] selects index 1 and
                        // requests devices for 12. If the saved ID is absent from the reply,
                        // homeId and the title stay as they were.
                        if (homeList.size()>0){
                            SharepreferenceUtil util = new SharepreferenceUtil(DeviceListActivity.this, "home");
                            for (int i = 0; i < homeList.size(); i++) {
                                if (!util.getBoolean("flag")) {
                                    homeTv.setText(""+homeList.get(0).getHomeName());
                                    homeId = homeList.get(0).getHomeId();
                                    getHomeDeviceList(homeList.get(0).getHomeId());
                                }else{
                                    if (homeList.get(i).getHomeId() == util.getInt("homeId")) {
                                        homeTv.setText(""+homeList.get(i).getHomeName());
                                        homeId = homeList.get(i).getHomeId();
                                        getHomeDeviceList(homeList.get(i).getHomeId());
                                        util.commitBoolean("flag",true);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int resultCode, String errorMsg) {
            Log.e("WWW","GetHomeList---onFail>>>"+errorMsg);
            // Failures are shown to the user as "code---------message".
            Toast.makeText(DeviceListActivity.this,resultCode+"---------"+errorMsg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
        }
    }
    /**
     * Reads the push server address, port and channel list from the reply and passes them to
     * ngxPush. An empty result does nothing; a missing port or channel array throws JSONException,
     * which is caught, so no subscription starts.
     */
    private class GetMsgAndChannelsListener implements WebAPIListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW","GetMsgAndChannels--onSuccess>>>"+result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("response");
                    int resultCode = jsonObject.optInt("resultCode");
                    String pushServerIp = jsonObject.optString("pushServerIp");
                    // The port is read with getString, so a missing key throws, whereas a missing
                    // IP with optString becomes an empty string and still reaches ngxPush.
                    String pushServerPort = jsonObject.getString("pushServerPort");
                    String signatureServer = jsonObject.optString("signatureServer");
                    List<PushChannelModel> pushChannelList = JsonUtil.stringToList(
                            jsonObject.getJSONArray("pushChannels").toString(), PushChannelModel.class);
                    ngxPush(pushServerIp,pushServerPort,pushChannelList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFail(int code, String errorMsg) {
            Log.e("WWW","GetMsgAndChannels---onFail>>>"+errorMsg);
        }

        @Override
        public void onFinish() {
        }
    }
    /**
     * The homeId argument, not the field, selects which home's devices are fetched; the reply goes
     * to GetHomeDeviceListListener.
     */
    public void getHomeDeviceList(int homeId){
        GetHomeDeviceListAPI api = new GetHomeDeviceListAPI(this);
        api.setHomeId(homeId);
        api.doHttpGet(new GetHomeDeviceListListener());
    }

    /**
     * Keeps only devices whose subtype code is one of the nine handled by the grid's tap routing,
     * rebuilds the adapter on modelList, then starts the status chain with a WiFi-status query. An
     * empty or null device list clears the grid.
     */
    private class GetHomeDeviceListListener implements WebAPIListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW","GetHomeDeviceList---onSuccess>>>"+result);
            try {
                JSONObject json = new JSONObject(result);
                JSONObject response = json.getJSONObject("response");
                List<DeviceModel> dataList = JsonUtil.stringToList(response.getJSONArray("deviceList").toString(),
                        DeviceModel.class);
                Log.e("WWW","GetHomeDeviceList---modelList>>>"+modelList);
                // Both a null list and an empty list fall through to the branch that clears
                // modelList and shows an empty grid.
                if (null != dataList && dataList.size() > 0) {
                    List<DeviceModel> shownDevices=new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getDeviceSubTypeCode().equals("006")) {
                            shownDevices.add(dataList.get(i));
                        }else if (dataList.get(i).getDeviceSubTypeCode().equals("007")){
                            shownDevices.add(dataList.get(i));
                        }else if (dataList.get(i).getDeviceSubTypeCode().equals("008")){
                            shownDevices.add(dataList.get(i));
                        }else if (dataList.get(i).getDeviceSubTypeCode().equals("009")){
                            shownDevices.add(dataList.get(i));
                        }else if (dataList.get(i).getDeviceSubTypeCode().equals("010")){
                            shownDevices.add(dataList.get(i));
                        }else if (dataList.get(i).getDeviceSubTypeCode().equals("029")){
                            shownDevices.add(dataList.get(i));
                        }else if (dataList.get(i).getDeviceSubTypeCode().equals("035")){
                            shownDevices.add(dataList.get(i));
                        }else if (dataList.get(i).getDeviceSubTypeCode().equals("039")){
                            shownDevices.add(dataList.get(i));
                        }else if (dataList.get(i).getDeviceSubTypeCode().equals("055")){
                            shownDevices.add(dataList.get(i));
                        }
                    }
                    //获取设备状态
                    modelList.clear();
                    // modelList is refilled in place; when every device is filtered out it ends up
                    // empty and the grid is cleared by the else branch below.
                    modelList.addAll(shownDevices);
                    if (null != modelList && modelList.size() > 0) {
                        adapter = new DeviceListAdapter(DeviceListActivity.this, modelList);
                        gridview.setAdapter(adapter);
                        // Only the first shown device's wifiId is queried, as a one-element array
                        // such as [{"wifiId":"A"}]; MyGetWifiListStatusListener then compares
                        // against that single entry.
                        JSONArray array = new JSONArray();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("wifiId",modelList.get(0).getWifiId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(object);
                        GetWifiListStatusAPI api = new GetWifiListStatusAPI(DeviceListActivity.this);
                        api.setWifiIdList(array.toString());
                        api.doHttpGet(new MyGetWifiListStatusListener());
                    }else{
                        adapter = new DeviceListAdapter(DeviceListActivity.this, modelList);
                        gridview.setAdapter(adapter);
                    }
                }else{
                    modelList.clear();
                    adapter = new DeviceListAdapter(DeviceListActivity.this, modelList);
                    gridview.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int resultCode, String errorMsg) {
            Log.e("WWW","GetHomeDeviceList---onFail>>>"+errorMsg);
            Toast.makeText(DeviceListActivity.this,resultCode+"---------"+errorMsg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Logs the outcome of a remove-device request and changes no state.
     */
    private class DelDeviceFromHomeListener implements WebAPIListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW","DelDeviceFromHome---onSuccess>>>"+result);
        }

        @Override
        public void onFail(int resultCode, String errorMsg) {
            Log.e("WWW","DelDeviceFromHome---onFail>>>"+errorMsg);
        }

        @Override
        public void onFinish() {
        }
    }
    /**
     * deviceList is the JSON array of wifiId/deviceId pairs built by MyGetWifiListStatusListener;
     * the reply updates modelList statuses in place.
     */
    public void getDeviceLogicStatusList(String deviceList){
        GetDeviceLogicStatusListAPI api = new GetDeviceLogicStatusListAPI(this);
        api.setDeviceList(deviceList);
        api.doHttpGet(new GetDeviceLogicStatusListListener());
    }

    private class GetDeviceLogicStatusListListener implements WebAPIListener {

        @Override
        public void onStart() {
        }

        /**
         * For each shown device, finds the reply entries with the same deviceId and scans their
         * status list. The device name, compared as an exact string, selects which statusValue
         * counts; that entry's statusParamValue becomes the model's status. Example: a device
         * named "单路开关" with an entry statusValue 1, statusParamValue 0 gets status 0, so tapping
         * it shows the offline toast. A device whose name matches none keeps its WiFi-derived
         * status.
         */
        @Override
        public void onSuccess(String result) {
            Log.e("WWW","GetDeviceLogicStatusListListener---onSuccess>>>");
            try {
                JSONObject json = new JSONObject(result);
                JSONObject response = json.getJSONObject("response");
                int resultCode = response.optInt("resultCode");
                if (resultCode == 0) {
                    List<DeviceLogicStatusModel> dataList = JsonUtil.stringToList(response.getJSONArray("deviceStatusList").toString(),
                            DeviceLogicStatusModel.class);
                    Log.e("WWW","GetDeviceLogicStatusListListener---onSuccess>>>");
                    for (int i = 0; i < modelList.size(); i++) {
                        for (int j = 0; j < dataList.size(); j++) {
                            if (modelList.get(i).getDeviceId().equals(dataList.get(j).getDeviceId())) {
                                List<DeviceLogicStatusModel.DeviceStatusBean> statusBeanList = dataList.get(j).getDeviceStatus();
                                if (null!=statusBeanList && statusBeanList.size()>0) {
                                    for (int k = 0; k < statusBeanList.size(); k++) {
                                        int statusValue = statusBeanList.get(k).getStatusValue();
                                        // When several entries match the same device, the last one
                                        // in the list decides its status.
                                        if (modelList.get(i).getDeviceName().equals("三路开关") && 8==statusValue) {
                                            int statusParamValue = statusBeanList.get(k).getStatusParamValue();
                                            modelList.get(i).setStatus(statusParamValue);
                                            Log.e("WWW", "statusValue----888888------>>>" + i + statusBeanList.get(k).getStatusName() + statusValue + modelList.get(i).getDeviceName() + modelList.get(i).getStatus());
                                        }else if (modelList.get(i).getDeviceName().equals("窗帘控制器") && 10==statusValue) {//设备状态 窗帘
                                            int statusParamValue = statusBeanList.get(k).getStatusParamValue();
                                            modelList.get(i).setStatus(statusParamValue);
                                            Log.e("WWW", "statusValue----1010101010------>>>" + i + statusBeanList.get(k).getStatusName() + statusValue + modelList.get(i).getDeviceName() + modelList.get(i).getStatus());
                                        }else if (modelList.get(i).getDeviceName().equals("六键场景面板") && 38==statusValue) {
                                            int statusParamValue = statusBeanList.get(k).getStatusParamValue();
                                            modelList.get(i).setStatus(statusParamValue);
                                            Log.e("WWW", "statusValue----383838383838------>>>" + i + statusBeanList.get(k).getStatusName() + statusValue + modelList.get(i).getDeviceName() + modelList.get(i).getStatus());
                                        }else if (modelList.get(i).getDeviceName().equals("单路开关") && 1==statusValue) {
                                            int statusParamValue = statusBeanList.get(k).getStatusParamValue();
                                            modelList.get(i).setStatus(statusParamValue);
                                            Log.e("WWW", "statusValue----1111111111------>>>" + i + statusBeanList.get(k).getStatusName() + statusValue + modelList.get(i).getDeviceName() + modelList.get(i).getStatus());
                                        }else if (modelList.get(i).getDeviceName().equals("二路开关") && 4==statusValue) {
                                            int statusParamValue = statusBeanList.get(k).getStatusParamValue();
                                            modelList.get(i).setStatus(statusParamValue);
                                            Log.e("WWW", "statusValue----44444444444------>>>" + i + statusBeanList.get(k).getStatusName() + statusValue + modelList.get(i).getDeviceName() + modelList.get(i).getStatus());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A single refresh after all updates repaints the grid; adapter is already set
                    // because this request is only made after a non-empty device reply built it.
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int resultCode, String errorMsg) {
            Log.e("WWW","GetDeviceLogicStatusListListener---onFail>>>"+errorMsg);
        }

        @Override
        public void onFinish() {
        }
    }

    List<DeviceLogicStatusModel.DeviceStatusBean> deviceStatusList = new ArrayList<>();
    /** the push client subscribed last; destroyed with the activity */
    private volatile NgxPushStreamClientImpl pushClient;
    /**
     * Builds subscription parameters from the server address, the channel names and the token in
     * MyApplication.reply, then subscribes over WebSocket on a new thread so the caller returns at
     * once. Each received message is Base64-decoded and classified by parseRespMsg.
     */
    public void ngxPush(String pushServerIp,String pushServerPort,List<PushChannelModel> pushChannelList){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The port string must be a decimal integer, e.g. "9080" becomes 9080, because
                // Integer.parseInt is used.
                int port = Integer.parseInt(pushServerPort);
                List<String> channelName=new ArrayList<>();
                for (PushChannelModel model : pushChannelList) {
                    channelName.add(model.getPushChannel());
                }
                PushMessageParams params = new PushMessageParams(pushServerIp, port, PushMessageParams.PushMethod.WEBSOCKET, channelName, MyApplication.reply.getToken());
                NgxPushStreamClientImpl impl=new NgxPushStreamClientImpl();
                // The reference is stored before subscribe is called so onDestroy can stop this
                // client even while it is still subscribing; a later ngxPush call replaces the
                // reference without destroying the earlier client.
                pushClient = impl;
                impl.registerCallBack(new NgxPushCallback() {
                    // Runs on whatever thread the push client calls back on, so it must not touch
                    // views directly; the only hand-off to the UI is msgHandler inside
                    // parseRespMsg.
                    @Override
                    public void callback(String msg) {
                        Log.e("WWW", "接收消息>>>" + msg);
                        byte[] msgbuf = null;
                        String str=null;
                        try {
                            // Decoding uses Base64 DEFAULT flags and the platform charset; a
                            // decode failure is caught and leaves str null, and null or empty text
                            // is dropped before parsing.
                            msgbuf = Base64.decode(msg.getBytes(), Base64.DEFAULT);
                            str = new String(msgbuf);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(str)) {
                            Log.e("WWW", "recv msg null");
                            return;
                        }
                        Log.e("WWW", "zhunan recv msg:" + str);
                        parseRespMsg(str);
                    }
                });

                try {
                    impl.subscribe(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * ret, formatId and msgTypeCode are fields written by parseRespMsg on the push thread and read
     * later on the main thread by msgHandler.
     */
    private PullRespBaseMsg ret = null;
    private String formatId = null;
    private String msgTypeCode = null;

    /**
     * Classifies a decoded push message in two steps: formatId selects the message class that
     * parses the full content, then msgTypeCode sets its action. Because the three values are
     * fields, a message that fails JSON parsing or has an unmatched formatId keeps the previous
     * message's object, which is then parsed again with the new content.
     */
    private PullRespBaseMsg parseRespMsg(String content) {
        try {
            JSONObject json = new JSONObject(content);
            formatId = CommUtil.getString(json, "formatId");
            msgTypeCode = CommUtil.getString(json, "msgTypeCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (formatId != null) {
            if (ActionData.ACTION_COMMAND_RESP_MSG
                    .equals(formatId)) {
                ret = new CommandRespMsg();
            } else if (ActionData.ACTION_DEV_STATUS_MSG
                    .equals(formatId)) {
                ret = new DevStatusMsg();
            } else if (ActionData.ACTION_PIC_TEXT_MSG.equals(formatId)) {
                ret = new PicAndTextMsg();
            } else if (ActionData.ACTION_SELF_GEN_MSG.equals(formatId)) {
                ret = new SelfGeneMsg();
            } else if (ActionData.ACTION_TEXT_MSG.equals(formatId)) {
                ret = new PureTextMsg();
            } else if (ActionData.ACTION_WARNING_MSG.equals(formatId)||
                    ActionData.ACTION_OTHERDEV_WARNING_MSG.equals(formatId)) {
                ret = new WarningMsg();
            } else if (ActionData.ACTION_WIFI_STATE_MSG.equals(formatId)) {
                ret = new ModuleStatusMsg();
            } else if (ActionData.ACTION_INTERACTION_MSG.equals(formatId)) {
                ret = new PureTextMsg();
            }
        }
        // Without a recognised formatId on this or an earlier message, ret stays null, no action
        // is set and null is returned.
        if (ret != null) {
            ret.parseRespMsg(content);
            if (!TextUtils.isEmpty(msgTypeCode)) {
                if (ActionData.EVT_JOIN_HOME.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_HOME_MEMBER_JOIN_MSG);
                } else if (ActionData.EVT_DEL_MEMBER.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_HOME_DEL_MEMBER_MSG);
                } else if (ActionData.EVT_MOVE_PERMISSION.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_HOME_MOVE_PERMISIION_MSG);
                } else if (ActionData.EVT_DEL_HOME.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_HOME_DEL_HOME_MSG);
                    // Only the home-deletion event posts to msgHandler, which builds a user
                    // notification on the main thread from ret's content.
                    msgHandler.sendEmptyMessage(1);
                } else if (ActionData.EVT_MEMBER_QUIT.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_HOME_MEMBER_QUIT_MSG);
                } else if (ActionData.EVT_BIND_DEVICE.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_HOME_BIND_DEVICE_MSG);
                } else if (ActionData.EVT_DEL_DEVICE.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_HOME_DEL_DEVICE_MSG);
                } else if (ActionData.EVT_APPLY_JOIN.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_APPLY_JOIN_HOME_MSG);
                } else if (ActionData.EVT_UNBIND_ALL_MSG.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_HOME_UNBINDALL_MSG);
                } else if (ActionData.EVT_HOME_APPLY_AGREE.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_HOME_APPLY_AGREE);
                } else if (ActionData.EVT_HOME_APPLY_REFUSE.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_HOME_APPLY_REFUSE);
                }else if (ActionData.EVT_CURVEOPEN.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_CURVEOPEN);
                } else if (ActionData.EVT_CURVECLOSE.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_CURVECLOSE);
                } else if (ActionData.EVT_CURVEUPDATE.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_CURVEUPDATE);
                } else if (ActionData.EVT_CURVEDELETE.equals(msgTypeCode)) {
                    ret.setAction(ActionData.ACTION_CURVEDELETE);
                }
            }
        }
        return ret;
    }

    /**
     * Handles what == 1 only: it reads title and text from ret's JSON content and shows them with
     * MsgNotification. Any exception, including a null ret or content that is not JSON, is caught
     * and printed, so no notification appears.
     */
    @SuppressLint("HandlerLeak")
    Handler msgHandler = new Handler() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                try {
                    JSONObject json = new JSONObject(ret.getContent());
                    String title = CommUtil.getString(json, "title");
                    String text = CommUtil.getString(json, "text");
                    MsgNotification.updateNotifaction(DeviceListActivity.this, title,
                            text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Reads the WiFi-status reply and looks only at its first entry. If that entry reports 1,
     * devices on the same wifiId are marked usable and logic status is requested for all shown
     * devices; any other status marks every shown device 0. A JSON error or nonzero resultCode
     * changes nothing.
     */
    private class MyGetWifiListStatusListener implements WebAPIListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW","MyGetWifiListStatusListener---onSuccess>>>"+result);
            try {
                JSONObject json = new JSONObject(result);
                JSONObject response = json.getJSONObject("response");
                int resultCode = response.getInt("resultCode");
                if (resultCode == 0) {
                    List<WifiListStatusModel> dataList = JsonUtil.stringToList(response.getJSONArray("wifiListStatus").toString(),
                            WifiListStatusModel.class);
                    if (null!=dataList && dataList.size()>0) {
                        if (dataList.get(0).getStatus() == 1) {
                            JSONArray array = new JSONArray();
                            // Example: three shown devices, two on wifiId "A", and an online reply
                            // for "A" sets those two to status 1 while the third keeps its status;
                            // the request array still lists all three wifiId/deviceId pairs.
                            for (DeviceModel model:modelList) {
                                if (dataList.get(0).getWifiId().equals(model.getWifiId())) {
                                    model.setStatus(1);
                                    adapter.notifyDataSetChanged();
                                }

                                JSONObject object = new JSONObject();
                                try {
                                    object.put("wifiId", model.getWifiId());
                                    object.put("deviceId", model.getDeviceId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                array.put(object);
                            }
                            // Logic status is only requested when the WiFi entry is online, so an
                            // offline reply leaves every device at status 0 until the next reload.
                            getDeviceLogicStatusList(array.toString());
                        }else{
                            for (DeviceModel model : modelList) {
                                model.setStatus(0);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int resultCode, String errorMsg) {
        }

        @Override
        public void onFinish() {
        }
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the push subscription held in pushClient; the stored reference may still be null
        // if the channel reply has not arrived.
        super.onDestroy();
        if (pushClient != null) {
            pushClient.destroy();
        }
    }
}
