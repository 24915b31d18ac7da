/*
 * Shows one gateway device and lets the user bind it or remove it from a home. onCreate loads the
 * native connection library, wires the views, reads homeId, wifiId, deviceId and a DeviceModel
 * from the intent, then requests the device's logic status. Each web call is an API object given
 * its parameters and a WebAPIListener. The listeners log results, the status listener keeps the
 * first model's status list in deviceStatusList, and a successful delete returns result code 906
 * to the caller and closes the screen.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.smartmodel.DeviceLogicStatusModel;
import com.torlerel.hisenseplus.home.smartmodel.DeviceModel;
import com.torlerel.hisenseplus.home.smartwebapi.DelDeviceFromHomeAPI;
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

public class GatewayActivity extends AppCompatActivity {
    ImageView exit_iv, operate_iv;
    TextView tv_show, deleteTv;
    public String wifiId, deviceId;
    public int homeId;
    public DeviceModel deviceModel;
    List<DeviceLogicStatusModel.DeviceStatusBean> deviceStatusList =new ArrayList<DeviceLogicStatusModel.DeviceStatusBean>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway);
        // Loads the HiConnect native libraries before the bind button can call HiConnect.bindGW.
        HiConnect.loadLibs();
        // Falls back to 0 when no "homeId" extra is present; the delete request sends this value.
        homeId = getIntent().getIntExtra("homeId", 0);
        exit_iv = findViewById(R.id.exit_iv);
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_show = findViewById(R.id.tv_show);
        operate_iv = findViewById(R.id.operate_iv);
        operate_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Swaps in the pressed image and colour on ACTION_DOWN and restores the normal
                // ones on every other action, including move, up and cancel. Returning false
                // leaves the event unconsumed, so the click listener below still fires on release.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    operate_iv.setImageResource(R.mipmap.btn_switch_openclose_press);
                    tv_show.setTextColor(Color.parseColor("#3091FC"));
                } else {
                    operate_iv.setImageResource(R.mipmap.btn_switch_openclose_nor);
                    tv_show.setTextColor(Color.parseColor("#545D65"));
                }
                return false;
            }
        });
        operate_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Binds through the native library with the ids read from the intent; the result
                // is only logged.
                int bindResult = HiConnect.bindGW(wifiId, deviceId, 1, 0);
                Log.e("WWW", ">>>>>" + bindResult);
            }
        });
        deleteTv = findViewById(R.id.deleteTv);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps the single device id in a JSON array string, so a deviceId of "gw01" is
                // sent as ["gw01"].
                List<String> deviceIds = new ArrayList<>();
                deviceIds.add(deviceId);
                String device = new JSONArray(deviceIds).toString();
                delDeviceFromHome(homeId,wifiId,device);
            }
        });

        // Assigned after the listeners above are registered; the listeners read these fields when
        // clicked, so they see these values.
        wifiId=getIntent().getStringExtra("wifiId");
        deviceId=getIntent().getStringExtra("deviceId");
        deviceModel=(DeviceModel)getIntent().getSerializableExtra("DeviceModel");

        //设备状态
        JSONObject obj=new JSONObject();
        try {
            obj.put("wifiId", wifiId);
            obj.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray array=new JSONArray();
        array.put(obj);
        getDeviceLogicStatusList(array.toString());
    }

    /**
     * Sends one remote command: an array holding a single object with cmdId, cmdParm and cmdOrder,
     * where cmdOrder is the string "1" rather than a number. For cmdId 5 and cmdParm 1 the list
     * holds {"cmdId":5,"cmdParm":1,"cmdOrder":"1"}. It is posted with command version 4 and the
     * screen's wifiId and deviceId, and the listener only logs the outcome.
     */
    public void uploadRemoteLogicCmd(int cmdId,int cmdParm) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmdId", cmdId);
            object.put("cmdParm", cmdParm);
            object.put("cmdOrder", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray=new JSONArray();
        jsonArray.put(object);

        UploadRemoteLogicCmdAPI api = new UploadRemoteLogicCmdAPI(this);
        api.setDeviceId(deviceId);
        api.setWifiId(wifiId);
        api.setCmdVersion(4);
        api.setCmdList(jsonArray.toString());
        api.doHttpPost(new UploadRemoteLogicCmdListener());
    }
    private class UploadRemoteLogicCmdListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "UploadRemoteLogicCmdListener---onSuccess>>>"+result);

        }

        @Override
        public void onFail(int responseCode, String result) {
            Log.e("WWW", "UploadRemoteLogicCmdListener---onFail>>>"+result);

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Only logs the success body or failure text; nothing else in this listener changes state.
     */
    private class GetDeviceStatusListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "GetDeviceStatusListener---onSuccess>>>"+result);

        }

        @Override
        public void onFail(int responseCode, String result) {
            Log.e("WWW", "GetDeviceStatusListener---onFail>>>"+result);

        }

        @Override
        public void onFinish() {

        }
    }

    //get 设备逻辑状态
    public void getDeviceLogicStatusList(String deviceJsonList){
        // Issued as an HTTP GET with the device list string; the outcome arrives in
        // GetDeviceLogicStatusListListener.
        GetDeviceLogicStatusListAPI  api = new GetDeviceLogicStatusListAPI(this);
        api.setDeviceList(deviceJsonList);
        api.doHttpGet(new GetDeviceLogicStatusListListener());
    }
    private class GetDeviceLogicStatusListListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "GetDeviceLogicStatusListListener---onSuccess>>>"+result);
            try {
                // A body without a "response" object throws JSONException, as does a zero result
                // without "deviceStatusList". The exception is caught and printed, leaving
                // deviceStatusList unchanged.
                JSONObject jsonObject=new JSONObject(result);
                JSONObject response=jsonObject.getJSONObject("response");
                // optInt yields 0 when resultCode is missing, so that case counts as success here.
                int resultCode=response.optInt("resultCode");
                if (resultCode==0 && response.getJSONArray("deviceStatusList").length() > 0){
                    JSONArray deviceList=response.getJSONArray("deviceStatusList");
                    List<DeviceLogicStatusModel> logicStatusModel= JsonUtil.stringToList(deviceList.toString(),DeviceLogicStatusModel.class);

                    // Only the first model's status is kept, even if the server returns several,
                    // and only when the list is non-empty; otherwise the field keeps its previous
                    // value, initially an empty list.
                    deviceStatusList =logicStatusModel.get(0).getDeviceStatus();
                    Log.e("WWW", "GetDeviceLogicStatusListListener---onSuccess>>>"+"DeviceStatus");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFail(int responseCode, String result) {
            Log.e("WWW", "GetDeviceLogicStatusListListener---onFail>>>"+result);

        }

        @Override
        public void onFinish() {

        }
    }

    public void delDeviceFromHome(int homeId,String wifiId, String wgDeviceIds){
        // Posts homeId, wifiId and the JSON array of device ids; only the listener's success path
        // changes the screen.
        DelDeviceFromHomeAPI api = new DelDeviceFromHomeAPI(this);
        api.setHomeId(homeId);
        api.setWifiId(wifiId);
        api.setWgDeviceIds(wgDeviceIds);
        api.doHttpPost(new DelDeviceFromHomeListener());

    }
    private class DelDeviceFromHomeListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "DelDeviceFromHomeListener---onSuccess>>>"+result);
            try {
                JSONObject jsonObject=new JSONObject(result);
                JSONObject response=jsonObject.optJSONObject("response");
                int resultCode= response.optInt("resultCode");
                // On success, result code 906 with an intent addressed to DeviceListActivity goes
                // back to the caller, then the screen closes. A non-zero result shows the server's
                // errorDesc, or an empty string when it is absent.
                if (resultCode==0){
                    Toast.makeText(GatewayActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(GatewayActivity.this,DeviceListActivity.class);
                    setResult(906, intent);
                    finish();
                }else {
                    String errorDesc= response.optString("errorDesc");
                    Toast.makeText(GatewayActivity.this, "删除失败："+errorDesc, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int responseCode, String result) {
            // Transport failures are only logged, so the user sees no message.
            Log.e("WWW", "DelDeviceFromHomeListener---onFail>>>"+result);

        }

        @Override
        public void onFinish() {

        }
    }





    /**
     * Like the other log-only listeners, this one records the success body or failure text and
     * changes nothing.
     */
    private class GetGwCmdMetaListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "GetGwCmdMetaListener---onSuccess>>>"+result);

        }

        @Override
        public void onFail(int responseCode, String result) {
            Log.e("WWW", "GetGwCmdMetaListener---onFail>>>"+result);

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
            Log.e("WWW", "GetGwStatusMetaListener---onSuccess>>>"+result);

        }

        @Override
        public void onFail(int responseCode, String result) {
            Log.e("WWW", "GetGwStatusMetaListener---onFail>>>"+result);

        }

        @Override
        public void onFinish() {

        }
    }



}
