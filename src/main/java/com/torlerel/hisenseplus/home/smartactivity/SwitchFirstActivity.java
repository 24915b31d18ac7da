/*
 * Shows one switch device and lets the user turn it on or off, read its state from the server, or
 * unbind it from its gateway. onCreate reads wifiId and deviceId from the intent and requests the
 * device's logic status; GetDeviceLogicStatusListListener stores the reported value in
 * yilu_statusParamValue and redraws the button. A tap flips that value between 0 and 1, sends the
 * matching remote command and redraws at once, without waiting for the server. The delete button
 * unbinds through the native HiConnect call and, when it reports success, sets result 906 and
 * closes the screen.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.content.Intent;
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

import hz.webapi.WebAPIListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//开关 一路
public class SwitchFirstActivity extends AppCompatActivity {
    /**
     * Identify the device for every request and for the native unbind; both are set from the
     * intent near the end of onCreate, before any click can fire.
     */
    public String wifiId, deviceId;
    public DeviceModel deviceModel;// 设备信息
    public int homeId;

    ImageView exit_iv, yilu;
    TextView deleteTv;

    /**
     * Switch state: 1 shows the pressed image, 0 and 65535 the normal one. It starts at 0, so a
     * tap before the status reply arrives sends parameter 1.
     */
    int yilu_statusParamValue;//开关状态
    /**
     * Replaced by each successful status reply with the status entries of the first device in it.
     */
    List<DeviceLogicStatusModel.DeviceStatusBean> deviceStatusList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_first);
        // The delete button calls into HiConnect, so the native libraries are loaded at start.
        HiConnect.loadLibs();
        homeId = getIntent().getIntExtra("homeId", 0);
        yilu = findViewById(R.id.yilu);
        exit_iv = findViewById(R.id.exit_iv);
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SwitchFirstActivity.this.finish();
            }
        });
        deleteTv = findViewById(R.id.deleteTv);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unbinds by calling the gateway side directly, not a web API. A return above 0
                // counts as success; 0 or a negative value shows the failure toast and keeps the
                // screen.
                int ret = HiConnect.bindGW(
                        wifiId,   //网关ID
                        deviceId,      //设备ID
                        0,   //解绑
                        0);
                Log.e("WWW", ">>>>>" + ret);
                if (ret > 0) {
                    Toast.makeText(SwitchFirstActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    //成功回到设备列表
                    Intent intent = new Intent(SwitchFirstActivity.this, DeviceListActivity.class);
                    setResult(906, intent);
                    // Result 906 with an intent naming DeviceListActivity is the same result the
                    // bind screen sets after a successful bind.
                    finish();

                } else {
                    Toast.makeText(SwitchFirstActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }


            }
        });

        yilu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only 0 and 1 toggle; with 65535 or any other value the tap sends nothing and
                // only redraws. Example: state 1 becomes 0 and sends cmdId 1 with cmdParm 0.
                if (yilu_statusParamValue == 1) {
                    yilu_statusParamValue = 0;
                    uploadRemoteLogicCmd(0x0001, 0x0000);
                } else if (yilu_statusParamValue == 0) {
                    yilu_statusParamValue = 1;
                    uploadRemoteLogicCmd(0x0001, 0x0001);
                }

                // Redraws from the new local value right away; the command reply is only logged,
                // so a failed command still leaves the image showing the new state.
                setStatusParamValue();
            }
        });


        wifiId = getIntent().getStringExtra("wifiId");
        deviceId = getIntent().getStringExtra("deviceId");
        deviceModel = (DeviceModel) getIntent().getSerializableExtra("DeviceModel");
        //获取状态
        JSONArray jsonArrayParam = new JSONArray();
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("wifiId", wifiId);
            jsonObjectParam.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonArrayParam.put(jsonObjectParam);
        // The status request body is a JSON array holding one object, for example
        // [{"wifiId":"w1","deviceId":"d1"}], naming only this device.
        getDeviceLogicStatusList(jsonArrayParam.toString());
    }

    //发送控制命令
    public void uploadRemoteLogicCmd(int cmdId, int cmdParm) {
        // Wraps one command in a JSON array, for example cmdId 1 and cmdParm 1 give
        // [{"cmdId":1,"cmdParm":1,"cmdOrder":"1"}], and posts it with cmdVersion 4 for this wifiId
        // and deviceId. cmdOrder goes out as a string while the other two are numbers.
        JSONArray jsonArrayParam = new JSONArray();
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("cmdId", cmdId);
            jsonObjectParam.put("cmdParm", cmdParm);
            jsonObjectParam.put("cmdOrder", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonArrayParam.put(jsonObjectParam);

        //开关
        UploadRemoteLogicCmdAPI uploadRemoteLogicCmdAPI = new UploadRemoteLogicCmdAPI(SwitchFirstActivity.this);
        uploadRemoteLogicCmdAPI.setDeviceId(deviceId);
        uploadRemoteLogicCmdAPI.setWifiId(wifiId);
        uploadRemoteLogicCmdAPI.setCmdVersion(0x04);
        uploadRemoteLogicCmdAPI.setCmdList(jsonArrayParam.toString());
        uploadRemoteLogicCmdAPI.doHttpPost(new UploadRemoteLogicCmdListener());
    }

    //获取设备当前状态
    public void getDeviceLogicStatusList(String deviceList) {
        //获取设备逻辑状态列表
        GetDeviceLogicStatusListAPI getDeviceLogicStatusListAPI = new GetDeviceLogicStatusListAPI(SwitchFirstActivity.this);
        // deviceList must already be JSON array text; the reply goes to
        // GetDeviceLogicStatusListListener, which updates the state and redraws the button.
        getDeviceLogicStatusListAPI.setDeviceList(deviceList);
        getDeviceLogicStatusListAPI.doHttpGet(new GetDeviceLogicStatusListListener());
    }


    //setStatus
    public void setStatusParamValue() {

        // A value other than 0, 1 or 65535 leaves the current image as it is.
        if (yilu_statusParamValue == 0) {
            yilu.setImageResource(R.mipmap.btn_switch_openclose_nor);

        } else if (yilu_statusParamValue == 1) {
            yilu.setImageResource(R.mipmap.btn_switch_openclose_press);

        } else if (yilu_statusParamValue == 65535) {
            //无效值
            yilu.setImageResource(R.mipmap.btn_switch_openclose_nor);
        }

    }

    //解绑设备
    public void delDeviceFromRoom(int homeId, String wifiId, String deviceId) {
        DelDeviceFromRoomAPI delDeviceFromRoomAPI = new DelDeviceFromRoomAPI(SwitchFirstActivity.this);

        delDeviceFromRoomAPI.setRoomId(0);
        delDeviceFromRoomAPI.setHomeId(homeId);
        delDeviceFromRoomAPI.setWifiId(wifiId);
        delDeviceFromRoomAPI.setWgDeviceId(deviceId);
        delDeviceFromRoomAPI.doHttpPost(new DelDeviceFromRoomListener());

    }


    /*********************************APIListener************************************************************************/
    private class DelDeviceFromRoomListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {
            Log.e("WWW", "DelDeviceFromRoomListener---onSuccess>>>" + s);

            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONObject response = jsonObject.optJSONObject("response");
                int resultCode = response.optInt("resultCode");
                if (resultCode == 0) {
                    Toast.makeText(SwitchFirstActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    finish();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail(int i, String s) {
            Log.e("WWW", "DelDeviceFromRoomListener---onFail>>>" + s);
        }
    }

    /**
     * Both outcomes are only logged; the switch state and image were already changed before the
     * request went out.
     */
    private class UploadRemoteLogicCmdListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {
            Log.e("WWW", "UploadRemoteLogicCmdListener---onSuccess>>>" + s);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail(int i, String s) {
            Log.e("WWW", "UploadRemoteLogicCmdListener---onFail>>>" + s);
        }
    }


    private class GetDeviceStatusListener implements WebAPIListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {
            Log.e("WWW", "GetDeviceStatusListener---onSuccess>>>" + s);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail(int i, String s) {
            Log.e("WWW", "GetDeviceStatusListener---onFail>>>" + s);
        }
    }

    private class GetDeviceLogicStatusListListener implements WebAPIListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {
            Log.e("WWW", "GetDeviceLogicStatusListListener---onSuccess>>>" + s);

            try {
                JSONObject jsonObject = new JSONObject(s);
                // getJSONObject and getJSONArray throw JSONException when a field is missing; the
                // catch only prints it, so the state is left unchanged.
                JSONObject response = jsonObject.getJSONObject("response");
                int resultCode = response.optInt("resultCode");
                // Any non-zero resultCode, or a reply without the device, leaves the switch state
                // and image as they were.
                if (resultCode == 0 && response.getJSONArray("deviceStatusList").length() > 0) {

                    JSONArray deviceStatusListJa = response.getJSONArray("deviceStatusList");
                    List<DeviceLogicStatusModel> deviceStatusLis = JsonUtil.stringToList(deviceStatusListJa.toString(), DeviceLogicStatusModel.class);
                    // Only the first device in the reply is used.
                    deviceStatusList = deviceStatusLis.get(0).getDeviceStatus();
                    Log.e("WWW", "GetDeviceLogicStatusListListener---onSuccess>>>" + "DeviceStatus");

                    // Scans every status entry; each one whose statusValue is 0 copies its
                    // statusParamValue into the switch state, so with several such entries the
                    // last one wins, and with none the state stays as it was while the image is
                    // still redrawn.
                    for (int i = 0; deviceStatusList != null && i < deviceStatusList.size(); i++) {

                        if (deviceStatusList.get(i).getStatusValue() == 0) {

                            yilu_statusParamValue = deviceStatusList.get(i).getStatusParamValue();
                            Log.e("WWW", "GetDeviceLogicStatusListListener---onSuccess>>>" + "DeviceStatus" + yilu_statusParamValue);
                        }
                    }
                    setStatusParamValue();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail(int i, String s) {
            // A failed status request only logs; the switch keeps its current state and image.
            Log.e("WWW", "GetDeviceLogicStatusListListener---onFail>>>" + s);

        }
    }


    private class GetGwStatusMetaListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {
            Log.e("WWW", "GetGwStatusMetaListener---onSuccess>>>" + s);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail(int i, String s) {
            Log.e("WWW", "GetGwStatusMetaListener---onFail>>>" + s);
        }
    }


    private class GetGwCmdMetaListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {
            Log.e("WWW", "GetGwCmdMetaListener---onSuccess>>>" + s);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail(int i, String s) {
            Log.e("WWW", "GetGwCmdMetaListener---onFail>>>" + s);
        }
    }
}
