/*
 * Shows one three-channel switch device, lets the user flip each channel, and lets the user remove
 * the device. onCreate reads wifiId, deviceId and the other extras from the Intent, then asks the
 * server for the device's status. GetDeviceLogicStatusListListener fills the three channel fields
 * from that reply, and setStatusParamValue redraws the images from them. Each channel click flips
 * its field, posts one command through uploadRemoteLogicCmd and redraws. The delete text goes
 * through HiConnect.bindGW and, on success, hands result 906 back to the calling screen.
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

public class SwitchThirdActivity extends AppCompatActivity {

    /**
     * Read from the "homeId" extra; 0 when the extra is absent.
     */
    public int homeId;
    ImageView exit_iv;
    ImageView yilu, erlu, sanlu;
    public String wifiId;
    public String deviceId;
    TextView deleteTv;
    /**
     * Last known state of each channel, 0 or 1 in practice. Starts at 0 and is overwritten by the
     * status reply and by each click.
     */
    int yilu_statusParamValue;
    int erlu_statusParamValue;
    int sanlu_statusParamValue;


    /**
     * Taken from the "DeviceModel" serializable extra; null when that extra is absent.
     */
    public DeviceModel deviceModel;
    /**
     * Starts empty. The status reply replaces it with the first entry's status list, which may be
     * null.
     */
    List<DeviceLogicStatusModel.DeviceStatusBean> deviceStatusList=new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_third);
        // Native libraries are loaded here, before the delete handler below can call
        // HiConnect.bindGW.
        HiConnect.loadLibs();

        homeId = getIntent().getIntExtra("homeId", 0);

        yilu = findViewById(R.id.yilu);
        erlu = findViewById(R.id.erlu);
        sanlu = findViewById(R.id.sanlu);

        exit_iv = findViewById(R.id.exit_iv);
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        deleteTv = findViewById(R.id.deleteTv);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Passes zeros as the last two arguments. Only a return code above zero counts as
                // removal; 0 or a negative code shows the failure toast and keeps the screen open.
                int code = HiConnect.bindGW(wifiId, deviceId, 0, 0);
                Log.e("WWW",">>>>>"+code);

                if (code > 0) {
                    Toast.makeText(SwitchThirdActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SwitchThirdActivity.this, DeviceListActivity.class);
                    // Result code 906 is set before finish so that it reaches the screen that
                    // started this one.
                    setResult(906, intent);
                    finish();
                } else {
                    Toast.makeText(SwitchThirdActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });


        //一路
        yilu.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A value of 1 becomes 0 and sends parameter 0; a value of 0 becomes 1 and sends
                // parameter 1, both for command id 1. Any other value sends nothing, and the
                // redraw leaves its image as it was. The field changes before the server answers
                // and stays changed whatever the reply.
                if (yilu_statusParamValue == 1) {
                    yilu_statusParamValue = 0;
                    uploadRemoteLogicCmd(1, 0);
                } else if (yilu_statusParamValue == 0) {
                    yilu_statusParamValue = 1;
                    uploadRemoteLogicCmd(1, 1);
                }
                setStatusParamValue();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //二路
        erlu.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // Same toggle as the first channel, but it sends command id 2.
                if (erlu_statusParamValue == 1) {
                    erlu_statusParamValue = 0;
                    uploadRemoteLogicCmd(2, 0);
                } else if (erlu_statusParamValue == 0) {
                    erlu_statusParamValue = 1;
                    uploadRemoteLogicCmd(2, 1);
                }
                setStatusParamValue();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        //三路
        sanlu.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Same toggle again, sending command id 3.
                if (sanlu_statusParamValue == 1) {
                    sanlu_statusParamValue = 0;
                    uploadRemoteLogicCmd(3, 0);
                } else if (sanlu_statusParamValue == 0) {
                    sanlu_statusParamValue = 1;
                    uploadRemoteLogicCmd(3, 1);
                }
                setStatusParamValue();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        // These extras are read after the listeners are attached. That works because clicks can
        // only arrive once onCreate returns. They must be read before the status request below is
        // built.
        wifiId = getIntent().getStringExtra("wifiId");
        deviceId = getIntent().getStringExtra("deviceId");
        deviceModel = (DeviceModel) getIntent().getSerializableExtra("DeviceModel");

        //getDeviceLogicStatus

        JSONObject deviceListObject = new JSONObject();
        // Builds the single device entry for the status query. A null extra is simply missing from
        // the object, because org.json's put removes the key for a null value.
        try {
            deviceListObject.put("wifiId", wifiId);
            deviceListObject.put("deviceId", deviceId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray deviceListArray = new JSONArray();
        deviceListArray.put(deviceListObject);
        // The channel images are redrawn only when this query's reply arrives, so until then they
        // show the layout's own images.
        getDeviceLogicStatusList(deviceListArray.toString());


    }

    /**
     * Posts a single command. For example, uploadRemoteLogicCmd(2, 1) sends cmdList as a
     * one-element array holding cmdId 2, cmdParm 1 and cmdOrder as the string "1", together with
     * deviceId, wifiId and cmdVersion 4. The reply is only logged.
     */
    public void uploadRemoteLogicCmd(int cmdId,int cmdParm){
        JSONObject cmdListObject = new JSONObject();
        try {
            cmdListObject.put("cmdId", cmdId);
            cmdListObject.put("cmdParm", cmdParm);
            cmdListObject.put("cmdOrder", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray cmdListArray = new JSONArray();
        cmdListArray.put(cmdListObject);

        UploadRemoteLogicCmdAPI uploadRemoteLogicCmdAPI = new UploadRemoteLogicCmdAPI(this);
        uploadRemoteLogicCmdAPI.setDeviceId(deviceId);
        uploadRemoteLogicCmdAPI.setWifiId(wifiId);
        uploadRemoteLogicCmdAPI.setCmdVersion(4);
        uploadRemoteLogicCmdAPI.setCmdList(cmdListArray.toString());
        uploadRemoteLogicCmdAPI.doHttpPost(new UploadRemoteLogicCmdListener());

    }

    /**
     * Expects deviceList as the text of a JSON array of wifiId/deviceId objects, as onCreate
     * builds it. The reply goes to GetDeviceLogicStatusListListener.
     */
    public void getDeviceLogicStatusList(String deviceList){
        GetDeviceLogicStatusListAPI getDeviceLogicStatusListAPI = new GetDeviceLogicStatusListAPI(this);
        getDeviceLogicStatusListAPI.setDeviceList(deviceList);
        getDeviceLogicStatusListAPI.doHttpGet(new GetDeviceLogicStatusListListener());

    }

    /**
     * Maps each channel value to an image: 0 shows the normal image and 1 the pressed one. Any
     * other value keeps the image already shown.
     */
    public void setStatusParamValue(){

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

        if (sanlu_statusParamValue == 0) {
            sanlu.setImageResource(R.mipmap.btn_switch_openclose_nor);
        } else if (sanlu_statusParamValue == 1) {
            sanlu.setImageResource(R.mipmap.btn_switch_openclose_press);
        }

    }

    /**
     * Sends the removal with room id 0.
     */
    public void delDeviceFromRoom(int homeId, String wifiId, String wgDeviceId) {
        // Uses the homeId, wifiId and wgDeviceId passed in, not the fields of the same names, so
        // the caller decides which device and home are sent.
        DelDeviceFromRoomAPI delDeviceFromRoomAPI = new DelDeviceFromRoomAPI(this);
        delDeviceFromRoomAPI.setRoomId(0);
        delDeviceFromRoomAPI.setHomeId(homeId);
        delDeviceFromRoomAPI.setWifiId(wifiId);
        delDeviceFromRoomAPI.setWgDeviceId(wgDeviceId);
        delDeviceFromRoomAPI.doHttpPost(new DelDeviceFromRoomListener());
    }

    /**
     * Only a resultCode of 0 shows the success toast and closes the screen. Other codes and
     * failures are only logged. A missing resultCode reads as 0 through optInt.
     */
    private class DelDeviceFromRoomListener implements WebAPIListener {

        @Override
        public void onSuccess(String content) {
            Log.e("WWW", "DelDeviceFromRoomListener---onSuccess>>>" + content);
            JSONObject obj;
            try {
                obj = new JSONObject(content);
                JSONObject responseObject = obj.optJSONObject("response");

                int resultCode = responseObject.optInt("resultCode");
                if (resultCode == 0) {
                    Toast.makeText(SwitchThirdActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int errorNo, String strMsg) {
            Log.e("WWW", "DelDeviceFromRoomListener---onFail>>>" + strMsg);

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Only logs the outcome. The channel value already set by the click is kept whether the post
     * succeeds or fails.
     */
    private class UploadRemoteLogicCmdListener implements WebAPIListener {

        @Override
        public void onSuccess(String content) {
            Log.e("WWW", "UploadRemoteLogicCmdListener---onSuccess>>>" + content);

        }

        @Override
        public void onFail(int errorNo, String strMsg) {
            Log.e("WWW", "UploadRemoteLogicCmdListener---onFail>>>" + strMsg);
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
        public void onSuccess(String content) {
            Log.e("WWW", "GetDeviceLogicStatusListListener---onSuccess>>>" + content);
            try {
                JSONObject obj = new JSONObject(content);
                // getJSONObject and getJSONArray throw JSONException when their key is missing.
                // The catch below absorbs it, and the channel values stay as they were.
                JSONObject responseObject = obj.getJSONObject("response");
                int resultCode = responseObject.optInt("resultCode");
                if (resultCode == 0 && responseObject.getJSONArray("deviceStatusList").length() > 0) {

                    JSONArray deviceStatusList_array = responseObject.getJSONArray("deviceStatusList");
                    List<DeviceLogicStatusModel> list = JsonUtil.stringToList(deviceStatusList_array.toString(), DeviceLogicStatusModel.class);
                    // Only the first device in the reply is read, matching the single device sent
                    // in the request.
                    deviceStatusList = list.get(0).getDeviceStatus();
                    Log.e("WWW", "GetDeviceLogicStatusListListener---onSuccess>>>DeviceStatus");

                    // Entries with statusValue 5, 6 and 7 set the first, second and third channel;
                    // other statusValues are ignored. A later entry with the same statusValue
                    // overwrites an earlier one. Example: entries (5, 1) and (7, 0) set yilu to 1
                    // (pressed) and sanlu to 0, while erlu keeps its previous value.
                    for (int i = 0; deviceStatusList != null && i < deviceStatusList.size(); i++) {
                        //statusValue=5,"一路",
                        if (deviceStatusList.get(i).getStatusValue() == 5) {
                            yilu_statusParamValue = deviceStatusList.get(i).getStatusParamValue();
                        }
                        //statusValue=6,"二路",
                        if (deviceStatusList.get(i).getStatusValue() == 6) {
                            erlu_statusParamValue = deviceStatusList.get(i).getStatusParamValue();
                        }
                        //statusValue=7,"三路",
                        if (deviceStatusList.get(i).getStatusValue() == 7) {
                            sanlu_statusParamValue = deviceStatusList.get(i).getStatusParamValue();
                        }

                        // All three images are redrawn after every entry, so the last pass shows
                        // the state after the whole list.
                        setStatusParamValue();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int errorNo, String strMsg) {
            Log.e("WWW", "GetDeviceLogicStatusListListener---onFail>>>" + strMsg);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Logs success and failure messages only; onStart and onFinish do nothing.
     */
    private class GetGwCmdMetaListener implements WebAPIListener {

        @Override
        public void onSuccess(String content) {
            Log.e("WWW", "GetGwCmdMetaListener---onSuccess>>>" + content);

        }

        @Override
        public void onFail(int errorNo, String strMsg) {
            Log.e("WWW", "GetGwCmdMetaListener---onFail>>>" + strMsg);

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Logs success and failure messages only, with no change to the screen.
     */
    private class GetGwStatusMetaListener implements WebAPIListener {

        @Override
        public void onSuccess(String content) {
            Log.e("WWW", "GetGwStatusMetaListener---onSuccess>>>" + content);
        }

        @Override
        public void onFail(int errorNo, String strMsg) {
            Log.e("WWW", "GetGwStatusMetaListener---onFail>>>" + strMsg);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Logs success and failure messages only; the channel fields and images are not touched.
     */
    private class GetDeviceStatusListener implements WebAPIListener {

        @Override
        public void onSuccess(String content) {
            Log.e("WWW", "GetDeviceStatusListener---onSuccess>>>" + content);
        }

        @Override
        public void onFail(int errorNo, String strMsg) {
            Log.e("WWW", "GetDeviceStatusListener---onFail>>>" + strMsg);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }
}
