/*
 * An air-detector screen. It reads the device's ids from the launching intent and requests the
 * logic status list for that one device. The listener then writes each reported status into the
 * matching text view. The status is chosen by its statusValue code: raw PM2.5, CO2, temperature
 * and humidity values, plus PM2.5 and CO2 quality levels, which are looked up in the label arrays.
 * A delete button unbinds the device through the native HiConnect.bindGW call. On success it
 * returns result code 906 to the caller.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.torlerel.hisenseplus.home.smartwebapi.GetDeviceLogicStatusListAPI;
import com.torlerel.hisenseplus.home.utils.JsonUtil;
import com.hismart.easylink.localjni.HiConnect;

import hz.webapi.WebAPIListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirDetectorActivity extends AppCompatActivity {
    public DeviceModel deviceModel;
    public String wifiId;
    public int homeId;
    public String deviceId;
    ImageView exitIv;

    TextView tempTv;
    TextView humiTv;
    TextView co2ValueTv;
    TextView co2LevelTv;
    TextView pm25ValueTv;
    TextView pm25LevelTv;
    TextView deleteTv;

    /**
     * Holds the status entries of the first device in the last successful response; it starts
     * empty.
     */
    List<DeviceLogicStatusModel.DeviceStatusBean> deviceStatusList = new ArrayList<>();

    //pm2.5空气质量等级对应级别
    String[] pm25Level = new String[]{"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
    //co2空气质量等级对应级别
    String[] co2Level = new String[]{"优", "良", "中度污染", "严重污染"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_air_detector_new);
        // The native libraries are loaded here, before the delete handler can reach
        // HiConnect.bindGW.
        HiConnect.loadLibs();

        // The title comes from the "displayName" extra supplied by the caller.
        String displayName = getIntent().getStringExtra("displayName");
        TextView title = findViewById(R.id.title);
        title.setText(displayName);

        exitIv = findViewById(R.id.exit_iv);
        exitIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
        });

        pm25ValueTv = findViewById(R.id.pm2_5_value);
        pm25LevelTv = findViewById(R.id.pm2_5_level);
        co2ValueTv = findViewById(R.id.co2_value);
        co2LevelTv = findViewById(R.id.co2_level);
        tempTv = findViewById(R.id.temp_value);
        humiTv = findViewById(R.id.humi_value);

        deleteTv=findViewById(R.id.deleteTv);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //按物理删除设备
                int result = HiConnect.bindGW(wifiId, deviceId,  0, 0);
                Log.e("WWW","删除设备 >>>>>"+result);
                if (result > 0) {
                    Toast.makeText(AirDetectorActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(AirDetectorActivity.this,DeviceListActivity.class);
                    // The intent is only a result carrier. DeviceListActivity is not started here,
                    // and the caller sees 906 in onActivityResult if it used
                    // startActivityForResult.
                    setResult(906,intent);
                    finish();
                }else{
                    Toast.makeText(AirDetectorActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                }
            }
        });

        homeId = getIntent().getIntExtra("homeId",0);
        wifiId = getIntent().getStringExtra("wifiId");
        deviceId = getIntent().getStringExtra("deviceId");
        deviceModel=(DeviceModel) getIntent().getSerializableExtra("DeviceModel");

        // The request body is a JSON array with one object, e.g.
        // [{"wifiId":"w1","deviceId":"d1"}], so the response is expected to describe just this
        // device.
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

    //获取设备逻辑状态
    public void getDeviceLogicStatusList(String deviceList) {
        // Sends the request and returns; parsing and view updates happen in
        // GetDeviceLogicStatusListListener.onSuccess.
        GetDeviceLogicStatusListAPI api = new GetDeviceLogicStatusListAPI(this);
        api.setDeviceList(deviceList);
        api.doHttpGet(new GetDeviceLogicStatusListListener());
    }

    private class GetDeviceLogicStatusListListener implements WebAPIListener {

        @Override
        public void onSuccess(String response) {
            Log.e("WWW", "GetDeviceLogicStatusListListener---onSuccess>>>" + response);
            try {
                JSONObject responseObject = new JSONObject(response).getJSONObject("response");
                // optInt yields 0 when resultCode is absent, so a missing code counts as success.
                // A missing deviceStatusList throws JSONException, which is caught below, and the
                // views keep their layout text.
                if (responseObject.optInt("resultCode") != 0 || responseObject.getJSONArray("deviceStatusList").length() == 0) {
                    return;
                }
                List<DeviceLogicStatusModel> list = JsonUtil.stringToList(responseObject.getJSONArray("deviceStatusList").toString(), DeviceLogicStatusModel.class);
                // Only the first element is read, matching the single device placed in the
                // request.
                deviceStatusList = list.get(0).getDeviceStatus();
                Log.e("WWW", "GetDeviceLogicStatusListListener---onSuccess>>>" + "DeviceStatus");

                // The null check in the loop condition covers a model whose deviceStatus is null,
                // which skips all updates.
                for (int i = 0; deviceStatusList != null && i < deviceStatusList.size(); i++) {
                    int paramValue = deviceStatusList.get(i).getStatusParamValue();
                    // statusValue selects the field: 0 is the PM2.5 value, 1 the CO2 value, 2
                    // temperature, 3 humidity, 4 the PM2.5 level index, 5 the CO2 level index and
                    // 6 the device state, which is only logged.
                    switch (deviceStatusList.get(i).getStatusValue()) {
                        case 6: {
                            // The device state is logged but not shown anywhere on screen.
                            Log.d("WWW", "设备状态 = " + paramValue);
                        }break;
                        case 5: {
                            Log.d("WWW", "co2 level = " + paramValue);
                            // The level is an index into co2Level. For example, 1 shows "良", while
                            // 4 or a negative value falls back to the worst label.
                            if(paramValue >= 0 && paramValue < co2Level.length){
                                co2LevelTv.setText(co2Level[paramValue]);
                            } else {
                                Log.d("WWW", "co2 level is invalid.");
                                co2LevelTv.setText("严重污染");
                            }
                        }break;
                        case 4: {
                            Log.d("WWW", "pm2.5 level = " + paramValue);
                            // The same bounds rule applies with six PM2.5 labels: 2 shows "轻度污染",
                            // and 6 or more shows "严重污染".
                            if(paramValue >= 0 && paramValue < pm25Level.length){
                                pm25LevelTv.setText(pm25Level[paramValue]);
                            } else {
                                Log.d("WWW", "pm2.5 level is invalid.");
                                pm25LevelTv.setText("严重污染");
                            }
                        }break;
                        case 3: {
                            Log.d("WWW", "humidity value = " + paramValue);
                            humiTv.setText(String.valueOf(paramValue));
                            // Values of 1000 or more have at least four digits, so the text is
                            // squeezed horizontally to 60% of its width to fit.
                            if(paramValue >= 1000){
                                humiTv.setTextScaleX(0.6f);
                            }
                        }break;
                        case 2: {
                            Log.d("WWW", "temp value = " + paramValue);
                            // The raw value is in tenths of a degree: 235 is shown as 23.5. The
                            // width check below uses the raw value, so 1000 (shown as 100.0) is
                            // squeezed.
                            double temp = paramValue/10.0;
                            tempTv.setText(String.valueOf(temp));
                            if(paramValue >= 1000){
                                tempTv.setTextScaleX(0.6f);
                            }
                        }break;
                        case 1: {
                            Log.d("WWW", "co2 value = " + paramValue);
                            co2ValueTv.setText(String.valueOf(paramValue));
                            if(paramValue >= 1000){
                                co2ValueTv.setTextScaleX(0.6f);
                            }
                        }break;
                        case 0: {
                            Log.d("WWW", "pm2.5 value = " + paramValue);
                            pm25ValueTv.setText(String.valueOf(paramValue));
                            if(paramValue >= 1000){
                                pm25ValueTv.setTextScaleX(0.6f);
                            }
                        }break;
                        default: {
                            Log.d("WWW", "不支持的状态.");
                        }break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int errorCode, String message) {
            // On failure the response is only logged, and the readings keep their layout defaults.
            Log.e("WWW", "GetDeviceLogicStatusListListener---onFail>>>" + message);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

    }
}
