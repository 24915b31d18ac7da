/*
 * Shows a two-channel switch device and lets the user toggle each channel or remove the device.
 * onCreate reads the device identifiers from the launching Intent and requests the device's
 * logical status over HTTP; the reply fills two int fields, and setStatusParamValue turns them
 * into the toggle images. Tapping a channel flips its field, posts a command with cmdId 2 or 3,
 * and redraws at once without waiting for the server. The delete label unbinds the device through
 * the native HiConnect library and, on success, returns result code 906 to the caller. The two
 * channel fields are shared by the click handlers and the status callback.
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

public class SwitchSecondActivity extends AppCompatActivity {
    /**
     * wifiId and deviceId go into every HTTP request and into the unbind call. They are set from
     * Intent extras near the end of onCreate, after the listeners are wired but before any click
     * can happen.
     */
    public String wifiId;
    public String deviceId;
    /**
     * Defaults to 0 when the launching Intent carries no homeId extra; it is read only by
     * delDeviceFromRoom.
     */
    public int homeId;
    public DeviceModel deviceModel;

    /**
     * Replaced whole by the first model's status list each time a status reply succeeds.
     */
    List<DeviceLogicStatusModel.DeviceStatusBean> deviceStatusList = new ArrayList<>();

    ImageView yilu, erlu, exit_iv;
    TextView deleteTv;

    /**
     * Channel states: 0 selects the "nor" image and 1 the "press" image. Both start at 0 until the
     * status reply arrives. Any other value leaves the image unchanged and makes taps on that
     * channel do nothing.
     */
    int yilu_statusParamValue, erlu_statusParamValue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_second);
        // Loads the native libraries that HiConnect.bindGW in the delete handler needs.
        HiConnect.loadLibs();
        homeId = getIntent().getIntExtra("homeId", 0);
        yilu = findViewById(R.id.yilu);
        erlu = findViewById(R.id.erlu);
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
            public void onClick(View v) {
                // Calls the native unbind with both trailing arguments as 0. A return value above
                // 0 counts as success; 0 or a negative value shows the failure toast and keeps the
                // screen open.
                int ret = HiConnect.bindGW(wifiId, deviceId, 0, 0);
                Log.e("WWW",">>>>>"+ret);
                if(ret > 0){
                    Toast.makeText(SwitchSecondActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SwitchSecondActivity.this,DeviceListActivity.class);
                    // Result code 906 tells the starting activity that the device was removed.
                    // setResult only hands the Intent back to the caller and does not open
                    // DeviceListActivity.
                    setResult(906,intent);
                    finish();
                }else{
                    Toast.makeText(SwitchSecondActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        yilu.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The field is flipped before the server answers, and a failed upload is only
                // logged, so the image can differ from the device's real state.
                if (yilu_statusParamValue == 1) {
                    yilu_statusParamValue = 0;
                    // cmdId 2 addresses the same channel that statusValue 2 fills in the status
                    // reply. The second channel uses 3.
                    uploadRemoteLogicCmd(2, 0);
                } else if (yilu_statusParamValue == 0) {
                    yilu_statusParamValue = 1;
                    uploadRemoteLogicCmd(2, 1);
                }
                setStatusParamValue();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        erlu.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (erlu_statusParamValue == 1) {
                    erlu_statusParamValue = 0;
                    uploadRemoteLogicCmd(3, 0);
                } else if (erlu_statusParamValue == 0) {
                    erlu_statusParamValue = 1;
                    uploadRemoteLogicCmd(3, 1);
                }
                setStatusParamValue();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        wifiId = getIntent().getStringExtra("wifiId");
        deviceId = getIntent().getStringExtra("deviceId");
        deviceModel = (DeviceModel) getIntent().getSerializableExtra("DeviceModel");
        // Builds a one-element array like [{"wifiId":"…","deviceId":"…"}] so the status API is
        // asked about this device only.
        JSONObject tempJsonObject = new JSONObject();
        try {
            tempJsonObject.put("wifiId", wifiId);
            tempJsonObject.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray deviceListJson = new JSONArray();
        deviceListJson.put(tempJsonObject);
        getDeviceLogicStatusList(deviceListJson.toString());
    }

    /**
     * Wraps a single command in a list and posts it with cmdVersion 4. For example, tapping the
     * second channel while its value is 0 sends cmdList [{"cmdId":3,"cmdParm":1,"cmdOrder":"1"}].
     * The reply is only logged.
     */
    public void uploadRemoteLogicCmd(int cmdId, int cmdParm) {

        JSONObject uploadRemoteLogicCmdListJson = new JSONObject();
        try {
            uploadRemoteLogicCmdListJson.put("cmdId", cmdId);
            uploadRemoteLogicCmdListJson.put("cmdParm", cmdParm);
            uploadRemoteLogicCmdListJson.put("cmdOrder", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray cmdListJsonArray = new JSONArray();
        cmdListJsonArray.put(uploadRemoteLogicCmdListJson);
        UploadRemoteLogicCmdAPI uploadRemoteLogicCmdAPI = new UploadRemoteLogicCmdAPI(this);
        uploadRemoteLogicCmdAPI.setDeviceId(deviceId);
        uploadRemoteLogicCmdAPI.setWifiId(wifiId);
        uploadRemoteLogicCmdAPI.setCmdVersion(4);
        uploadRemoteLogicCmdAPI.setCmdList(cmdListJsonArray.toString());
        uploadRemoteLogicCmdAPI.doHttpPost(new UploadRemoteLogicCmdListener());
    }

    /**
     * Redraws both channel images from the fields, so it must run after any change to them. It is
     * called by both click handlers and by the status callback.
     */
    public void setStatusParamValue() {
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

    /**
     * Posts a room-removal request with roomId fixed at 0. On a resultCode of 0,
     * DelDeviceFromRoomListener shows a toast and closes the screen.
     */
    public void delDeviceFromRoom(int homeId, String wifiId, String wgDeviceId) {
        DelDeviceFromRoomAPI delDevicetfromroomAPI = new DelDeviceFromRoomAPI(this);
        delDevicetfromroomAPI.setRoomId(0);
        delDevicetfromroomAPI.setHomeId(homeId);
        delDevicetfromroomAPI.setWifiId(wifiId);
        delDevicetfromroomAPI.setWgDeviceId(wgDeviceId);
        delDevicetfromroomAPI.doHttpPost(new DelDeviceFromRoomListener());
    }

    /**
     * Logging-only listener: success and failure print the raw text and change no state.
     */
    private class GetGwCmdMetaListener implements WebAPIListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "GetGwCmdMetaListener---onSuccess>>>" + result);
        }

        @Override
        public void onFail(int statusCode, String reason) {
            Log.e("WWW", "GetGwCmdMetaListener---onFail>>>" + reason);
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Logging-only listener that leaves all fields and views untouched.
     */
    private class GetGwStatusMetaListener implements WebAPIListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "GetGwStatusMetaListener---onSuccess>>>" + result);
        }

        @Override
        public void onFail(int statusCode, String reason) {
            Log.e("WWW", "GetGwStatusMetaListener---onFail>>>" + reason);
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Sends the JSON array string built in onCreate as a GET request; the reply is parsed by
     * GetDeviceLogicStatusListListener.
     */
    public void getDeviceLogicStatusList(String deviceList) {
        GetDeviceLogicStatusListAPI getDeviceLogicStatusListAPI = new GetDeviceLogicStatusListAPI(this);
        getDeviceLogicStatusListAPI.setDeviceList(deviceList);
        getDeviceLogicStatusListAPI.doHttpGet(new GetDeviceLogicStatusListListener());
    }

    /**
     * Results of a channel command are logged only, so the optimistic toggle in the click handlers
     * is never rolled back.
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
        public void onFail(int statusCode, String reason) {
            Log.e("WWW", "UploadRemoteLogicCmdListener---onFail>>>" + reason);
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Logs the response or the failure reason and updates nothing.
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
        public void onFail(int statusCode, String reason) {
            Log.e("WWW", "GetDeviceStatusListener---onFail>>>" + reason);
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
                // A reply without a "response" object throws JSONException, which the catch below
                // prints, leaving the images as they were.
                JSONObject respones = new JSONObject(result).getJSONObject("response");
                // optInt returns 0 when "resultCode" is absent, so a reply lacking that key is
                // handled like a success.
                int resultsCode = respones.optInt("resultCode");
                if (resultsCode == 0) {
                    // getJSONArray throws JSONException when the key is missing, which is also
                    // caught below.
                    JSONArray deviceStatusArray = respones.getJSONArray("deviceStatusList");
                    if (null != deviceStatusArray && deviceStatusArray.length() > 0) {
                        // Only the first parsed model is used; status for any further devices in
                        // the reply is ignored.
                        List<DeviceLogicStatusModel> datas = JsonUtil.stringToList(deviceStatusArray.toString(), DeviceLogicStatusModel.class);
                        deviceStatusList = datas.get(0).getDeviceStatus();
                        Log.e("WWW", "GetDeviceLogicStatusListListener---onSuccess>>>" + "DeviceStatus");
                        // status values 2 and 3 belong to the first and second switch channel
                        for (int i = 0; deviceStatusList != null && i < deviceStatusList.size(); i++) {
                            // If several entries share a statusValue, the last one in the list
                            // wins.
                            if (deviceStatusList.get(i).getStatusValue() == 2) {
                                yilu_statusParamValue = deviceStatusList.get(i).getStatusParamValue();
                            }
                            if (deviceStatusList.get(i).getStatusValue() == 3) {
                                erlu_statusParamValue = deviceStatusList.get(i).getStatusParamValue();
                            }
                        }
                        // Applies the values read above to both images in a single redraw.
                        setStatusParamValue();
                    } else {
                        Log.e("WWW", "GetDeviceLogicStatusListListener---onSuccess>>> " + "deviceStatusArray is empty.");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int statusCode, String reason) {
            Log.e("WWW", "GetDeviceLogicStatusListListener---onFail>>>" + reason);
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Handles the reply to delDeviceFromRoom and closes the screen only when the server confirms
     * the removal.
     */
    private class DelDeviceFromRoomListener implements WebAPIListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "DelDeviceFromRoomListener---onSuccess>>>" + result);
            try {
                // The request counts as done only when "response" holds resultCode 0. A missing
                // resultCode also reads as 0 through optInt.
                int resultcode = new JSONObject(result).optJSONObject("response").optInt("resultCode");
                // Any nonzero code leaves the screen open with no message beyond the success log
                // above.
                if(0 == resultcode){
                    Toast.makeText(SwitchSecondActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFail(int statusCode, String reason) {
            // Failures are only logged, and the screen stays open.
            Log.e("WWW", "DelDeviceFromRoomListener---onFail>>>" + reason);
        }

        @Override
        public void onFinish() {

        }
    }

}
