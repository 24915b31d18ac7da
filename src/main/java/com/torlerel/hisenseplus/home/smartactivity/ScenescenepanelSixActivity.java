/*
 * Shows a six-slot scene panel for one device. Each slot displays the scene bound to it and opens
 * a scene picker when tapped, and a delete button unbinds the device. onCreate binds the views and
 * listeners and reads homeId, wifiId, deviceId and the DeviceModel from the launching Intent.
 * onResume then fetches the home's condition and manual scene list each time the screen comes
 * back. The success callback resets all six slots through initDefult, then refills each slot whose
 * scene has a first trigger condition with status value 37, picking the slot by its parameter
 * value 1 to 6. The per-slot sceneId and conSceneId fields link that callback to the click
 * listeners, which forward them to the picker.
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
import com.torlerel.hisenseplus.home.smartmodel.DeviceModel;
import com.torlerel.hisenseplus.home.smartmodel.SceneSixModel;
import com.torlerel.hisenseplus.home.smartwebapi.GetConditionManulSceneListAPI;
import com.torlerel.hisenseplus.home.utils.JsonUtil;
import com.hismart.easylink.localjni.HiConnect;

import hz.webapi.WebAPIListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenescenepanelSixActivity extends AppCompatActivity {


    /**
     * Slot icons, numbered one to six to match the statusParamValue 1 to 6 that selects them and
     * the "position" extra each one sends.
     */
    ImageView one_iv, two_iv, three_iv, four_iv, five_iv, six_iv;
    TextView deleteTv;

    ImageView exit_iv;

    /**
     * Slot captions, showing either the bound scene's name or the empty-slot text set by
     * initDefult.
     */
    TextView one_tv, two_tv, three_tv, four_tv, five_tv, six_tv;


    /**
     * Both are read from the launching Intent in onCreate, used by the delete button's bindGW
     * call, and forwarded to the picker on every slot click.
     */
    public String deviceId;
    public String wifiId;


    /**
     * Falls back to 0 when the Intent has no "homeId" extra; it is sent with the scene-list
     * request and with every picker launch.
     */
    public int homeId;


    public DeviceModel deviceModel;

    /**
     * One sceneId and conSceneId pair per slot. Each pair is 0 until a matching scene arrives and
     * is set back to 0 by initDefult, so 0 is what an empty slot forwards.
     */
    int one_sceneId;
    int one_conSceneId;
    int two_sceneId;
    int two_conSceneId;
    int three_sceneId;
    int three_conSceneId;
    int four_sceneId;
    int four_conSceneId;
    int five_sceneId;
    int five_conSceneId;
    int six_sceneId;
    int six_conSceneId;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenescenepanel_six);


        // Runs on every creation, before the delete button can call HiConnect.bindGW.
        HiConnect.loadLibs();

        homeId = getIntent().getIntExtra("homeId", 0);


        one_iv = findViewById(R.id.one_iv);
        two_iv = findViewById(R.id.two_iv);
        three_iv = findViewById(R.id.three_iv);

        four_iv = findViewById(R.id.four_iv);
        five_iv = findViewById(R.id.five_iv);
        six_iv = findViewById(R.id.six_iv);

        deleteTv = findViewById(R.id.deleteTv);

        exit_iv = findViewById(R.id.exit_iv);


        one_tv = findViewById(R.id.one_tv);
        two_tv = findViewById(R.id.two_tv);
        three_tv = findViewById(R.id.three_tv);

        four_tv = findViewById(R.id.four_tv);
        five_tv = findViewById(R.id.five_tv);
        six_tv = findViewById(R.id.six_tv);


        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Calls bindGW with the stored wifiId and deviceId plus two zero arguments, and treats any
        // positive return as success.
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int result = HiConnect.bindGW(wifiId, deviceId, 0, 0);
                Log.e("WWW", ">>>>>" + result);
                // On a zero or negative result, only a failure toast is shown and the screen stays
                // open.
                if (result > 0) {
                    Toast.makeText(ScenescenepanelSixActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ScenescenepanelSixActivity.this, DeviceListActivity.class);
                    // Hands result code 906 back to the caller before closing. The Intent carries
                    // no extras, so the caller can only tell success from the code.
                    setResult(906, intent);
                    finish();    // 发送结果给A
                } else {

                    Toast.makeText(ScenescenepanelSixActivity.this, "删除失败", Toast.LENGTH_SHORT).show();

                }


            }
        });

        // Every slot listener has the same shape: it sends the slot's position and its current id
        // pair, so an empty slot sends sceneId 0 and conSceneId 0.
        one_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScenescenepanelSixActivity.this, GetSceneListActivity.class);
                intent.putExtra("homeId", homeId);
                // Position 1 here and 2 to 6 in the other listeners match the statusParamValue
                // that onSuccess uses to fill each slot.
                intent.putExtra("position", 1);
                intent.putExtra("sceneId", one_sceneId);
                intent.putExtra("conSceneId", one_conSceneId);
                intent.putExtra("wifiId", wifiId);
                intent.putExtra("deviceId", deviceId);

                startActivity(intent);

            }
        });
        two_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScenescenepanelSixActivity.this, GetSceneListActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("position", 2);
                intent.putExtra("sceneId", two_sceneId);
                intent.putExtra("conSceneId", two_conSceneId);
                intent.putExtra("wifiId", wifiId);
                intent.putExtra("deviceId", deviceId);

                startActivity(intent);
            }
        });
        three_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScenescenepanelSixActivity.this, GetSceneListActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("position", 3);
                intent.putExtra("sceneId", three_sceneId);
                intent.putExtra("conSceneId", three_conSceneId);
                intent.putExtra("wifiId", wifiId);
                intent.putExtra("deviceId", deviceId);

                startActivity(intent);
            }
        });

        four_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScenescenepanelSixActivity.this, GetSceneListActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("position", 4);

                intent.putExtra("sceneId", four_sceneId);
                intent.putExtra("conSceneId", four_conSceneId);
                intent.putExtra("wifiId", wifiId);
                intent.putExtra("deviceId", deviceId);

                startActivity(intent);
            }
        });

        five_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScenescenepanelSixActivity.this, GetSceneListActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("position", 5);
                intent.putExtra("sceneId", five_sceneId);
                intent.putExtra("conSceneId", five_conSceneId);
                intent.putExtra("wifiId", wifiId);
                intent.putExtra("deviceId", deviceId);

                startActivity(intent);
            }
        });
        six_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScenescenepanelSixActivity.this, GetSceneListActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("position", 6);
                intent.putExtra("sceneId", six_sceneId);
                intent.putExtra("conSceneId", six_conSceneId);
                intent.putExtra("wifiId", wifiId);
                intent.putExtra("deviceId", deviceId);

                startActivity(intent);
            }
        });


        // These are assigned after the listeners are attached, which works because the listeners
        // can only fire after onCreate has returned.
        wifiId = getIntent().getStringExtra("wifiId");
        deviceId = getIntent().getStringExtra("deviceId");
        deviceModel = (DeviceModel) getIntent().getSerializableExtra("DeviceModel");


        JSONObject deviceListObj = new JSONObject();
        try {
            deviceListObj.put("wifiId", wifiId);
            deviceListObj.put("deviceId", deviceId);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray deviceListArray = new JSONArray();



        deviceListArray.put(deviceListObj);


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from GetSceneListActivity, so a binding
        // changed there appears once the response arrives.
        getConditionManulSceneList();


    }

    //请求传感器场景列表
    public void getConditionManulSceneList() {

        GetConditionManulSceneListAPI api = new GetConditionManulSceneListAPI(this);
        api.setHomeId(homeId);
        // The request is asynchronous; the slots change only when
        // MyGetConditionManulSceneListener.onSuccess runs.
        api.doHttpGet(new MyGetConditionManulSceneListener());

    }

    /**
     * Only onSuccess acts. onStart, onFail and onFinish are empty, so a failed request leaves the
     * slots showing whatever they last held.
     */
    private class MyGetConditionManulSceneListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONObject response = jsonObject.optJSONObject("response");
                // With any resultCode other than 0, nothing is reset or changed.
                int resultCode = response.optInt("resultCode");
                if (resultCode == 0) {
                    // If "sceneList" is absent, a JSONException is thrown here, before initDefult
                    // runs, so the slots keep their previous content.
                    JSONArray sceneList = response.getJSONArray("sceneList");
                    List<SceneSixModel> modelList = JsonUtil.stringToList(sceneList.toString(), SceneSixModel.class);
                    // Clearing all six slots before refilling makes a slot whose scene is no
                    // longer in the list revert to the empty state instead of keeping stale ids.
                    initDefult();
                    for (int i = 0; i < modelList.size(); i++) {
                        List<SceneSixModel.SceneTrigConditionBean> sceneTrigCondition = modelList.get(i).getSceneTrigCondition();
                        // Only the first trigger condition of each scene is checked; scenes whose
                        // first status value is not 37 leave every slot alone.
                        int statusValue = sceneTrigCondition.get(0).getStatusValue();
                        if (statusValue == 37) {
                            // For example, a scene with first condition statusValue 37 and
                            // statusParamValue 3 fills three_sceneId, three_conSceneId, three_iv
                            // and three_tv. A parameter outside 1 to 6 matches no branch. If two
                            // scenes share a parameter, the one later in the list wins.
                            if (sceneTrigCondition.get(0).getStatusParamValue() == 1) {
                                one_sceneId = modelList.get(i).getSceneId();
                                one_conSceneId = modelList.get(i).getConSceneId();

                                one_iv.setImageResource(R.mipmap.default_scene);
                                one_tv.setText(modelList.get(i).getSceneName() + "");
                            } else if (sceneTrigCondition.get(0).getStatusParamValue() == 2) {
                                two_sceneId = modelList.get(i).getSceneId();
                                two_conSceneId = modelList.get(i).getConSceneId();

                                two_iv.setImageResource(R.mipmap.default_scene);
                                two_tv.setText(modelList.get(i).getSceneName() + "");
                            } else if (sceneTrigCondition.get(0).getStatusParamValue() == 3) {
                                three_sceneId = modelList.get(i).getSceneId();
                                three_conSceneId = modelList.get(i).getConSceneId();

                                three_iv.setImageResource(R.mipmap.default_scene);
                                three_tv.setText(modelList.get(i).getSceneName() + "");
                            } else if (sceneTrigCondition.get(0).getStatusParamValue() == 4) {
                                four_sceneId = modelList.get(i).getSceneId();
                                four_conSceneId = modelList.get(i).getConSceneId();

                                four_iv.setImageResource(R.mipmap.default_scene);
                                four_tv.setText(modelList.get(i).getSceneName() + "");
                            } else if (sceneTrigCondition.get(0).getStatusParamValue() == 5) {
                                five_sceneId = modelList.get(i).getSceneId();
                                five_conSceneId = modelList.get(i).getConSceneId();

                                five_iv.setImageResource(R.mipmap.default_scene);
                                five_tv.setText(modelList.get(i).getSceneName() + "");
                            } else if (sceneTrigCondition.get(0).getStatusParamValue() == 6) {
                                six_sceneId = modelList.get(i).getSceneId();
                                six_conSceneId = modelList.get(i).getConSceneId();

                                six_iv.setImageResource(R.mipmap.default_scene);
                                six_tv.setText(modelList.get(i).getSceneName() + "");
                            }
                        }

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFail(int i, String s) {

        }

        @Override
        public void onFinish() {

        }
    }


    /**
     * Sets every slot to the empty state: both ids 0, the nonscene icon and the no-scene caption.
     * It is called at the start of each successful refresh.
     */
    public void initDefult() {

        one_sceneId = 0;
        one_conSceneId = 0;

        one_iv.setImageResource(R.mipmap.nonscene_xxh);
        one_tv.setText("无场景");

        two_sceneId = 0;
        two_conSceneId = 0;

        two_iv.setImageResource(R.mipmap.nonscene_xxh);
        two_tv.setText("无场景");

        three_sceneId = 0;
        three_conSceneId = 0;

        three_iv.setImageResource(R.mipmap.nonscene_xxh);
        three_tv.setText("无场景");

        four_sceneId = 0;
        four_conSceneId = 0;

        four_iv.setImageResource(R.mipmap.nonscene_xxh);
        four_tv.setText("无场景");

        five_sceneId = 0;
        five_conSceneId = 0;

        five_iv.setImageResource(R.mipmap.nonscene_xxh);
        five_tv.setText("无场景");

        six_sceneId = 0;
        six_conSceneId = 0;

        six_iv.setImageResource(R.mipmap.nonscene_xxh);
        six_tv.setText("无场景");

    }


}
