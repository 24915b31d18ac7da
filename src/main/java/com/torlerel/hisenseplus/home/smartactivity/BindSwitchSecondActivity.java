/*
 * Shows and fetches the on/off state of a two-channel switch device. onCreate reads the home, wifi
 * and device ids plus a DeviceModel from the launching Intent, then sends those ids as a
 * one-device list to the logic-status request. GetDeviceLogicStatusListListener parses the reply,
 * copies the entries with statusValue 2 and 3 into the two channel fields, and then calls
 * setStatusParamValue to redraw both switch images. uploadRemoteLogicCmd posts a single command
 * with version 4. delDeviceFromRoom posts a removal with room 0, and its listener closes the page
 * when resultCode is 0.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.smartmodel.DeviceLogicStatusModel;
import com.torlerel.hisenseplus.home.smartmodel.DeviceModel;
import com.torlerel.hisenseplus.home.smartwebapi.DelDeviceFromRoomAPI;
import com.torlerel.hisenseplus.home.smartwebapi.GetDeviceLogicStatusListAPI;
import com.torlerel.hisenseplus.home.smartwebapi.UploadRemoteLogicCmdAPI;
import com.torlerel.hisenseplus.home.utils.JsonUtil;
import com.hismart.easylink.localjni.HiConnect;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import hz.webapi.WebAPIListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二路开关设备控制页面
 */

public class BindSwitchSecondActivity extends AppCompatActivity {
    /**
     * Taken from the "homeId" extra, and 0 when that extra is absent. delDeviceFromRoom takes its
     * own homeId argument, which hides this field inside that method.
     */
    public int homeId;
    ImageView erlu, yilu, exit_iv;
    TextView deleteTv;
    public String wifiId;
    public String deviceId;
    public DeviceModel deviceModel;
    /**
     * Channel states from the last status response. 0 selects the normal image and 1 the pressed
     * image. Both start at 0 until a response arrives.
     */
    int erlu_statusParamValue;
    int yilu_statusParamValue;
    /**
     * Replaced by the first device's status list on each successful response. It may become null,
     * and the parsing loop checks for that.
     */
    List<DeviceLogicStatusModel.DeviceStatusBean> deviceStatusList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_switch_second);
        // Runs on every creation, before the status request below is sent.
        HiConnect.loadLibs();
        homeId = getIntent().getIntExtra("homeId", 0);
        yilu = findViewById(R.id.yilu);
        erlu = findViewById(R.id.erlu);
        exit_iv = findViewById(R.id.exit_iv);
        // Closing only finishes this activity; no result code is set.
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        deleteTv = findViewById(R.id.deleteTv);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        yilu.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        erlu.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Read after the listeners are attached and before the request. Whatever these extras
        // hold, null included, is what the request sends.
        wifiId = getIntent().getStringExtra("wifiId");
        deviceId = getIntent().getStringExtra("deviceId");
        deviceModel = (DeviceModel) getIntent().getSerializableExtra("DeviceModel");
        // Builds a one-element array such as [{"wifiId":"w1","deviceId":"d1"}], which is the
        // device-list shape the status request takes.
        JSONObject deviceListObj = new JSONObject();
        try {
            deviceListObj.put("wifiId", wifiId);
            deviceListObj.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray deviceListArray = new JSONArray();
        deviceListArray.put(deviceListObj);
        // The reply arrives later in GetDeviceLogicStatusListListener, which fills the channel
        // fields and redraws the images.
        getDeviceLogicStatusList(deviceListArray.toString());
    }

    /**
     * 上报控制指令到智能设备
     */
    public void uploadRemoteLogicCmd(int cmdId, int cmdParm) {
        // Each post carries one command. cmdOrder is a string while cmdId and cmdParm are numbers,
        // so cmdId 5 and cmdParm 1 give [{"cmdId":5,"cmdParm":1,"cmdOrder":"1"}].
        JSONObject gwCmd0 = new JSONObject();
        try {
            gwCmd0.put("cmdId", cmdId);
            gwCmd0.put("cmdParm", cmdParm);
            gwCmd0.put("cmdOrder", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray gwCmdArray = new JSONArray();
        gwCmdArray.put(gwCmd0);

        UploadRemoteLogicCmdAPI api = new UploadRemoteLogicCmdAPI(this);
        api.setDeviceId(deviceId);
        api.setWifiId(wifiId);
        // Every command list built here is sent with version 4.
        api.setCmdVersion(4);
        api.setCmdList(gwCmdArray.toString());
        // The listener only logs, so no field or view depends on how the post turns out.
        api.doHttpPost(new UploadRemoteLogicCmdListener());
    }

    /**
     * 查询设备逻辑类状态
     */
    public void getDeviceLogicStatusList(String deviceListJsonStr) {
        GetDeviceLogicStatusListAPI api = new GetDeviceLogicStatusListAPI(this);
        api.setDeviceList(deviceListJsonStr);
        api.doHttpGet(new GetDeviceLogicStatusListListener());
    }

    /**
     * Logs the command reply or error text and changes no state.
     */
    private class UploadRemoteLogicCmdListener implements WebAPIListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "UploadRemoteLogicCmdListener---onSuccess>>>" + result);

        }

        @Override
        public void onFail(int returnCode, String errorMessage) {
            Log.e("WWW", "UploadRemoteLogicCmdListener---onFail>>>" + errorMessage);
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Logs the reply or error and touches no fields; the two meta listeners further down do the
     * same.
     */
    private class GetDeviceStatusListener implements WebAPIListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "GetDeviceStatusListener---onSuccess>>>" + result);
        }

        @Override
        public void onFail(int returnCode, String errorMessage) {
            Log.e("WWW", "GetDeviceStatusListener---onFail>>>" + errorMessage);
        }

        @Override
        public void onFinish() {
        }
    }


    private class GetDeviceLogicStatusListListener implements WebAPIListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "GetDeviceLogicStatusListListener---onSuccess>>>" + result);
            try {
                // If the "response" object is missing, a JSONException is thrown and caught below,
                // and both images stay as they were.
                JSONObject jObj = new JSONObject(result).getJSONObject("response");

                // optInt gives 0 when resultCode is absent, so that case passes. If the
                // deviceStatusList array is missing, getJSONArray throws and control goes to the
                // catch.
                if (jObj.optInt("resultCode") == 0 && jObj.getJSONArray("deviceStatusList").length() > 0) {
                    JSONArray deviceStatusArray = jObj.getJSONArray("deviceStatusList");
                    List<DeviceLogicStatusModel> devicestatlist = JsonUtil.stringToList(deviceStatusArray.toString(), DeviceLogicStatusModel.class);
                    // Only the first entry is read, which matches the single device sent in the
                    // request.
                    deviceStatusList = devicestatlist.get(0).getDeviceStatus();
                    Log.e("WWW", "GetDeviceLogicStatusListListener---onSuccess>>>DeviceStatus");
                    // Entries are matched by statusValue: 2 fills the first channel and 3 the
                    // second. Other entries are skipped, and a later duplicate overwrites an
                    // earlier one. For example,
                    // [{statusValue:2,statusParamValue:1},{statusValue:3,statusParamValue:0}] sets
                    // yilu to 1 and erlu to 0.
                    for (int i = 0; deviceStatusList != null && i < deviceStatusList.size(); i++) {
                        if (deviceStatusList.get(i).getStatusValue() == 2) {//一路状态
                            yilu_statusParamValue = deviceStatusList.get(i).getStatusParamValue();
                        }
                        if (deviceStatusList.get(i).getStatusValue() == 3) {//二路状态
                            erlu_statusParamValue = deviceStatusList.get(i).getStatusParamValue();
                        }

                    }
                    // Called once after the whole list is scanned, so both images show the final
                    // values. With the example above, yilu gets the pressed image and erlu the
                    // normal one.
                    setStatusParamValue();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int returnCode, String errorMessage) {
            Log.e("WWW", "GetDeviceLogicStatusListListener---onFail>>>" + errorMessage);
        }

        @Override
        public void onFinish() {
        }
    }


    /**
     * 设置开关状态
     */
    public void setStatusParamValue() {
        // Each channel is checked on its own. A value other than 0 or 1, for example 2, leaves
        // that image as it was.
        if (yilu_statusParamValue == 0) {
            yilu.setImageResource(R.mipmap.btn_switch_openclose_nor);
        } else if (yilu_statusParamValue == 1) {
            yilu.setImageResource(R.mipmap.btn_switch_openclose_press);
        }

        if (erlu_statusParamValue == 0) {
            erlu.setImageResource(R.mipmap.btn_switch_openclose_nor);
        } else if (erlu_statusParamValue == 1) {
            erlu.setImageResource(R.mipmap.btn_switch_openclose_press);
        }
    }

    private class GetGwCmdMetaListener implements WebAPIListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "GetGwCmdMetaListener---onSuccess>>>" + result);
        }

        @Override
        public void onFail(int returnCode, String errorMessage) {
            Log.e("WWW", "GetGwCmdMetaListener---onFail>>>" + errorMessage);
        }

        @Override
        public void onFinish() {
        }

    }

    private class GetGwStatusMetaListener implements WebAPIListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "GetGwStatusMetaListener---onSuccess>>>" + result);
        }

        @Override
        public void onFail(int returnCode, String errorMessage) {
            Log.e("WWW", "GetGwStatusMetaListener---onFail>>>" + errorMessage);
        }

        @Override
        public void onFinish() {
        }

    }

    /**
     * 从家庭中删除设备
     */
    public void delDeviceFromRoom(int homeId, String wifiId, String wgDeviceId) {
        DelDeviceFromRoomAPI api = new DelDeviceFromRoomAPI(this);
        // Room id is fixed at 0; the home, wifi and device ids come from the caller.
        api.setRoomId(0);
        api.setHomeId(homeId);
        api.setWifiId(wifiId);
        api.setWgDeviceId(wgDeviceId);
        api.doHttpPost(new DelDeviceFromRoomListener());
    }

    private class DelDeviceFromRoomListener implements WebAPIListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "DelDeviceFromRoomListener---onSuccess>>>" + result);
            try {
                // optInt treats a missing resultCode as 0, so such a reply also counts as success.
                // Any other code is only visible in the log line above.
                JSONObject jObj = new JSONObject(result).optJSONObject("response");
                if (jObj.optInt("resultCode") == 0) {
                    Toast.makeText(BindSwitchSecondActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // Finishes without setting a result code.
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int returnCode, String errorMessage) {
            Log.e("WWW", "DelDeviceFromRoomListener---onFail>>>" + errorMessage);
        }

        @Override
        public void onFinish() {
        }
    }

}
