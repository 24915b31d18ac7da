/*
 * A screen for a single-channel switch device. In onCreate it loads the native libraries, reads
 * the device ids from the intent and requests the device's logic status list. The listener takes
 * the parameter of the status entry whose statusValue is 0 and passes it to setStatusParamValue,
 * which picks the switch image. Helpers are also defined for posting a remote logic command and
 * for removing the device from a room. Each sends its own request and reports through its own
 * listener, and several listeners only log.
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

import hz.webapi.WebAPIListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindSwitchFirstActivity extends AppCompatActivity {


    ImageView exit_iv;
    public DeviceModel deviceModel;
    public String wifiId;
    public int homeId;
    public String deviceId;
    /**
     * Replaced by the first device's status list after each successful status response.
     */
    List<DeviceLogicStatusModel.DeviceStatusBean> deviceStatusList = new ArrayList<>();
    TextView  deleteTv;
    ImageView yilu;
    /**
     * The last reported parameter for status 0. It stays 0 until a matching entry arrives and
     * keeps its old value if a response has no such entry.
     */
    int yilu_statusParamValue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_switch_first);
        // Loads the native libraries used by HiConnect before any call through it.
        HiConnect.loadLibs();
        // Defaults to 0 when the caller passes no "homeId" extra.
        homeId = getIntent().getIntExtra("homeId",0);
        yilu = findViewById(R.id.yilu);
        exit_iv=findViewById(R.id.exit_iv);
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteTv=findViewById(R.id.deleteTv);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        yilu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        wifiId = getIntent().getStringExtra("wifiId");
        deviceId = getIntent().getStringExtra("deviceId");
        deviceModel=(DeviceModel) getIntent().getSerializableExtra("DeviceModel");
        // The body is a one-element array, e.g. [{"wifiId":"w1","deviceId":"d1"}], so the response
        // is read for that one device only.
        JSONObject object = new JSONObject();
        try {
            object.put("wifiId", wifiId);
            object.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(object);
        getDeviceLogicStatusList(array.toString());


    }

    /**
     * Only logs the server's reply to an uploaded command and does not update the switch image.
     */
    private class UploadRemoteLogicCmdListener implements WebAPIListener{
        @Override
        public void onSuccess(String response) {
            Log.e("WWW","UploadRemoteLogicCmdListener---onSuccess>>>"+response);
        }

        @Override
        public void onFail(int errorCode, String message) {
            Log.e("WWW", "UploadRemoteLogicCmdListener---onFail>>>" + message);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Logs the response or the failure message and takes no other action.
     */
    private class GetGwCmdMetaListener implements WebAPIListener{


        @Override
        public void onSuccess(String response) {

            Log.e("WWW","GetGwCmdMetaListener---onSuccess>>>"+response);
        }

        @Override
        public void onFail(int errorCode, String message) {

            Log.e("WWW", "GetGwCmdMetaListener---onFail>>>" + message);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Logs the response or the failure message and takes no other action.
     */
    private class GetDeviceStatusListener implements WebAPIListener {

        @Override
        public void onSuccess(String response) {
            Log.e("WWW","GetDeviceStatusListener---onSuccess>>>"+response);
        }

        @Override
        public void onFail(int errorCode, String message) {
            Log.e("WWW", "GetDeviceStatusListener---onFail>>>" + message);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Logs the response or the failure message and takes no other action.
     */
    private class GetGwStatusMetaListener implements WebAPIListener {

        @Override
        public void onSuccess(String response) {
            Log.e("WWW","GetGwStatusMetaListener---onSuccess>>>"+response);
        }

        @Override
        public void onFail(int errorCode, String message) {
            Log.e("WWW", "GetGwStatusMetaListener---onFail>>>" + message);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }


    private class GetDeviceLogicStatusListListener implements WebAPIListener {

        @Override
        public void onSuccess(String response) {
            Log.e("WWW","GetDeviceLogicStatusListListener---onSuccess>>>"+response);
            try {
                JSONObject responseObject=new JSONObject(response).getJSONObject("response");
                int resultCode=responseObject.optInt("resultCode");
                // optInt treats an absent resultCode as 0. A missing deviceStatusList throws
                // JSONException, which is caught below and leaves the image as it was.
                if(resultCode==0 && responseObject.getJSONArray("deviceStatusList").length() > 0){
                    List<DeviceLogicStatusModel> list  = JsonUtil.stringToList(responseObject.getJSONArray("deviceStatusList").toString(), DeviceLogicStatusModel.class);
                    deviceStatusList = list.get(0).getDeviceStatus();
                    Log.e("WWW","GetDeviceLogicStatusListListener---onSuccess>>>"+"DeviceStatus");

                    // If several entries carry statusValue 0, the last one wins; entries with
                    // other status codes are ignored.
                    for (int i = 0; deviceStatusList != null && i < deviceStatusList.size(); i++) {
                        if (deviceStatusList.get(i).getStatusValue() == 0) {
                            yilu_statusParamValue = deviceStatusList.get(i).getStatusParamValue();
                            Log.e("WWW","GetDeviceLogicStatusListListener---onSuccess>>>"+"DeviceStatus"+yilu_statusParamValue);
                        }
                    }

                    // Runs even when no entry matched, so the image then reflects the previous
                    // value, or 0 on first load.
                    setStatusParamValue();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int errorCode, String message) {
            Log.e("WWW", "GetDeviceLogicStatusListListener---onFail>>>" + message);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

    }

    /**
     * Builds a one-command list such as [{"cmdId":0,"cmdParm":1,"cmdOrder":"1"}], with cmdOrder
     * sent as a string. It uses the deviceId and wifiId fields, so it relies on onCreate having
     * set them.
     */
    public void uploadRemoteLogicCmd(int cmdId, int cmdParm){
        JSONObject object = new JSONObject();
        try {
            object.put("cmdId", cmdId);
            object.put("cmdParm", cmdParm);
            object.put("cmdOrder", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(object);

        UploadRemoteLogicCmdAPI api = new UploadRemoteLogicCmdAPI(this);
        api.setDeviceId(deviceId);
        api.setWifiId(wifiId);
        // The command version is sent as the fixed value 4 for every upload.
        api.setCmdVersion(4);
        api.setCmdList(array.toString());
        api.doHttpPost(new UploadRemoteLogicCmdListener());
    }

    //获取设备逻辑状态
    public void getDeviceLogicStatusList(String deviceList) {
        GetDeviceLogicStatusListAPI api = new GetDeviceLogicStatusListAPI(this);
        api.setDeviceList(deviceList);
        api.doHttpGet(new GetDeviceLogicStatusListListener());
    }

    /**
     * Both 0 and 65535 show the normal image and 1 shows the pressed image. Any other value leaves
     * the current image unchanged.
     */
    public void setStatusParamValue(){
        if (yilu_statusParamValue == 0) {
            yilu.setImageResource(R.mipmap.btn_switch_openclose_nor);
        } else if (yilu_statusParamValue == 1) {
            yilu.setImageResource(R.mipmap.btn_switch_openclose_press);
        } else if(yilu_statusParamValue==65535){
            yilu.setImageResource(R.mipmap.btn_switch_openclose_nor);
        }
    }

    /**
     * Uses its parameters rather than the fields, and always sends roomId 0.
     */
    public void delDeviceFromRoom(int homeId, String wifiId, String deviceId) {
        DelDeviceFromRoomAPI api = new DelDeviceFromRoomAPI(this);
        api.setRoomId(0);
        api.setHomeId(homeId);
        api.setWifiId(wifiId);
        api.setWgDeviceId(deviceId);
        api.doHttpPost(new DelDeviceFromRoomListener());
    }


    private class DelDeviceFromRoomListener implements WebAPIListener {

        @Override
        public void onSuccess(String response) {
            Log.e("WWW","DelDeviceFromRoomListener---onSuccess>>>"+response);
            try {
                // A resultCode of 0 shows a toast and closes the screen. Any other code is silent
                // apart from the log line above.
                JSONObject responseObject=new JSONObject(response).optJSONObject("response");
                int resultCode=responseObject.optInt("resultCode");
                if(resultCode==0){
                    Toast.makeText(BindSwitchFirstActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int errorCode, String message) {
            // Failure is only logged, and the screen stays open.
            Log.e("WWW", "DelDeviceFromRoomListener---onFail>>>" + message);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

    }
}
