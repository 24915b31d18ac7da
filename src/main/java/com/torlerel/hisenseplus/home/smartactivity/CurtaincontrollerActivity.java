/*
 * Controls a curtain or window motor through three buttons: open, stop and close. Each button
 * press stores the chosen state, posts command 23 with the matching parameter (1 open, 2 stop, 0
 * close), and redraws the buttons right away. On creation the page reads the ids from the Intent
 * and requests the device's logic status; the reply's entry with statusValue 9 sets the same state
 * field and redraws. Delete calls HiConnect.bindGW directly and, on a positive result, returns
 * code 906 to the caller and finishes.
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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import hz.webapi.WebAPIListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 窗帘，窗户控制器
 */

public class CurtaincontrollerActivity extends AppCompatActivity {
    public int homeId;
    /**
     * The three control buttons share one state field; setStatusParamValue shows exactly one of
     * them as pressed.
     */
    ImageView switch_open_iv,switch_stop_iv,switch_close_iv,exit_iv;
    TextView deleteTv;
    public String wifiId;
    public String deviceId;
    public DeviceModel deviceModel;
    /**
     * 0 means closed, 1 open and 2 stopped, matching both the cmdParm values sent and the status
     * values read. It starts at 0, but no image is drawn until a click or a response.
     */
    int statusParamValue;
    List<DeviceLogicStatusModel.DeviceStatusBean> deviceStatusList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_controller);
        HiConnect.loadLibs();
        // Defaults to 0 if the extra is missing. delDeviceFromRoom hides this field with its own
        // parameter.
        homeId = getIntent().getIntExtra("homeId",0);
        switch_open_iv = findViewById(R.id.switch_open_iv);
        switch_stop_iv = findViewById(R.id.switch_stop_iv);
        switch_close_iv = findViewById(R.id.switch_close_iv);
        exit_iv = findViewById(R.id.exit_iv);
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
                // The click runs after onCreate has finished, so wifiId and deviceId have already
                // been read from the Intent. The two zeros are passed to bindGW as given.
                int iResult = HiConnect.bindGW(wifiId, deviceId,0,0);
                Log.e("WWW",">>>>>"+iResult);
                String text = "";
                // Only a positive return counts as deleted; 0 or a negative value shows the
                // failure toast and keeps the page open.
                if(iResult >0){
                    text = "删除成功";
                    Toast.makeText(CurtaincontrollerActivity.this, text, Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(CurtaincontrollerActivity.this,DeviceListActivity.class);
                    // Result code 906, with an Intent naming DeviceListActivity and carrying no
                    // extras, goes back to the activity that started this one for a result.
                    setResult(906,intent);
                    finish();
                }else {
                    text = "删除失败";
                    Toast.makeText(CurtaincontrollerActivity.this, text, Toast.LENGTH_SHORT).show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The state and the image change before the post returns. Because
        // UploadRemoteLogicCmdListener only logs, a rejected command leaves the new image showing
        // until the next status reply.
        switch_open_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Set before setStatusParamValue runs, because that method reads the field to
                // decide which button looks pressed.
                statusParamValue = 1;
                uploadRemoteLogicCmd(23,1);
                setStatusParamValue();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        switch_stop_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                statusParamValue = 2;
                uploadRemoteLogicCmd(23,2);
                setStatusParamValue();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        switch_close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                statusParamValue = 0;
                uploadRemoteLogicCmd(23,0);
                setStatusParamValue();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        // These fields feed both the status request here and the command and delete handlers
        // above.
        wifiId = getIntent().getStringExtra("wifiId");
        deviceId = getIntent().getStringExtra("deviceId");
        deviceModel = (DeviceModel) getIntent().getSerializableExtra("DeviceModel");
        // Produces a one-device array such as [{"wifiId":"w1","deviceId":"d1"}] for the status
        // request.
        JSONObject deviceListObj = new JSONObject();
        try {
            deviceListObj.put("wifiId", wifiId);
            deviceListObj.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray deviceListArray = new JSONArray();
        deviceListArray.put(deviceListObj);
        // The reply is handled asynchronously by GetDeviceLogicStatusListListener.
        getDeviceLogicStatusList(deviceListArray.toString());
    }

    /**
     * 上报控制指令到智能设备
     * 开、停、关
     */
    public void uploadRemoteLogicCmd(int cmdId,int cmdParm) {

        // Builds a single-command list. For open it is [{"cmdId":23,"cmdParm":1,"cmdOrder":"1"}],
        // with cmdOrder sent as a string.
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
        // Every command built here is sent with version 4.
        api.setCmdVersion(4);
        api.setCmdList(gwCmdArray.toString());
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
     * Logs the reply or error only; the optimistic button state set by the click is not touched.
     */
    private class UploadRemoteLogicCmdListener implements WebAPIListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW","UploadRemoteLogicCmdListener---onSuccess>>>"+result);

        }

        @Override
        public void onFail(int returnCode, String errorMessage) {
            Log.e("WWW","UploadRemoteLogicCmdListener---onFail>>>"+errorMessage);
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Logs the reply or error and changes no fields; the two meta listeners below behave the same
     * way.
     */
    private class GetDeviceStatusListener implements WebAPIListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW","GetDeviceStatusListener---onSuccess>>>"+result);
        }

        @Override
        public void onFail(int returnCode, String errorMessage) {
            Log.e("WWW","GetDeviceStatusListener---onFail>>>"+errorMessage);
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
            Log.e("WWW","GetDeviceLogicStatusListListener---onSuccess>>>"+result);
            try {
                // If "response" is missing, a JSONException is thrown, caught below, and the
                // buttons keep their current images.
                JSONObject jObj = new JSONObject(result).getJSONObject("response");

                // A missing resultCode reads as 0 through optInt and is treated as success. Any
                // other code ends handling here without a log line.
                if (jObj.optInt("resultCode") == 0) {
                    // If the array key is missing, getJSONArray throws and control goes to the
                    // catch.
                    JSONArray deviceStatusArray = jObj.getJSONArray("deviceStatusList");
                    // An empty array is logged and leaves the buttons unchanged.
                    if(deviceStatusArray != null && deviceStatusArray.length() > 0){
                        List<DeviceLogicStatusModel> devicestatlist = JsonUtil.stringToList(deviceStatusArray.toString(),DeviceLogicStatusModel.class);
                        // Only the first device is read, since the request named only one.
                        deviceStatusList = devicestatlist.get(0).getDeviceStatus();
                        Log.e("WWW","GetDeviceLogicStatusListListener---onSuccess>>>DeviceStatus");
                        // Looks only for statusValue 9. For example,
                        // {statusValue:9,statusParamValue:2} stores 2, and the redraw then presses
                        // stop and releases open and close.
                        for(int i=0;deviceStatusList != null && i<deviceStatusList.size();i++){
                            if(deviceStatusList.get(i).getStatusValue() == 9){
                                statusParamValue = deviceStatusList.get(i).getStatusParamValue();
                                // The redraw runs for each matching entry, so the last entry with
                                // statusValue 9 decides the final images.
                                setStatusParamValue();
                            }
                        }
                    }else {
                        Log.e("WWW","GetDeviceLogicStatusListListener---onSuccess>>> deviceStatusArray is empty.");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int returnCode, String errorMessage) {
            Log.e("WWW","GetDeviceLogicStatusListListener---onFail>>>"+errorMessage);
        }

        @Override
        public void onFinish() {
        }
    }

    private class GetGwCmdMetaListener implements WebAPIListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW","GetGwCmdMetaListener---onSuccess>>>"+result);
        }

        @Override
        public void onFail(int returnCode, String errorMessage) {
            Log.e("WWW","GetGwCmdMetaListener---onFail>>>"+errorMessage);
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
            Log.e("WWW","GetGwStatusMetaListener---onSuccess>>>"+result);
        }

        @Override
        public void onFail(int returnCode, String errorMessage) {
            Log.e("WWW","GetGwStatusMetaListener---onFail>>>"+errorMessage);
        }

        @Override
        public void onFinish() {
        }

    }


    /**
     * 设置开/停/关状态
     */
    public void setStatusParamValue(){
        // Each state sets all three images, so exactly one button looks pressed. A value outside 0
        // to 2 leaves every image as it was.
        if(statusParamValue == 0){
            switch_open_iv.setImageResource(R.mipmap.btn_switch_openclose_nor);
            switch_stop_iv.setImageResource(R.mipmap.btn_switch_stop_nor);
            switch_close_iv.setImageResource(R.mipmap.btn_switch_openclose_press);
        }else if(statusParamValue == 1){
            switch_open_iv.setImageResource(R.mipmap.btn_switch_openclose_press);
            switch_stop_iv.setImageResource(R.mipmap.btn_switch_stop_nor);
            switch_close_iv.setImageResource(R.mipmap.btn_switch_openclose_nor);
        }else if(statusParamValue == 2){
            switch_open_iv.setImageResource(R.mipmap.btn_switch_openclose_nor);
            switch_stop_iv.setImageResource(R.mipmap.btn_switch_stop_press);
            switch_close_iv.setImageResource(R.mipmap.btn_switch_openclose_nor);
        }
    }
    /**
     * 从家庭中删除设备
     */
    public void delDeviceFromRoom (int homeId,String wifiId,String wgDeviceId) {
        DelDeviceFromRoomAPI api = new DelDeviceFromRoomAPI(this);
        // Room id is always 0; the other ids come from the arguments, not from the fields.
        api.setRoomId(0);
        api.setHomeId(homeId);
        api.setWifiId(wifiId);
        api.setWgDeviceId(wgDeviceId);
        api.doHttpPost(new DelDeviceFromRoomListener());
    }
    private class DelDeviceFromRoomListener implements WebAPIListener{
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW","DelDeviceFromRoomListener---onSuccess>>>"+result);
            try {
                // Unlike the status listener, this uses optJSONObject, so a missing "response"
                // does not throw here.
                JSONObject jObj = new JSONObject(result).optJSONObject("response");
                // A resultCode of 0, or none at all, shows the toast and closes the page. Other
                // codes are only logged above.
                if (jObj.optInt("resultCode") == 0) {
                    Toast.makeText(CurtaincontrollerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // Finishes without the 906 result that the delete button sets.
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int returnCode, String errorMessage) {
            Log.e("WWW","DelDeviceFromRoomListener---onFail>>>"+errorMessage);
        }

        @Override
        public void onFinish() {
        }
    }
}
