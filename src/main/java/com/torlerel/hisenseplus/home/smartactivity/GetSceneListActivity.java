/*
 * Shows a home's scenes as a pick list. Picking a real scene binds it to a manual-scene condition,
 * and picking the placeholder row deletes a scene. onCreate reads the home, scene, device and
 * position extras into fields, then init wires the views and calls getSceneList. The list listener
 * puts a synthetic row with scene id 0 at the top of the list. A row click either calls
 * deleteScene or builds a one-element JSON trigger array for setManulSceneCondition, and the
 * activity finishes once the server answers with resultCode 0. The clicked row is kept in
 * sceneModel so MyDeleteSceneListener can branch on it after the reply arrives.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.adapter.SceneListAdapter;
import com.torlerel.hisenseplus.home.smartmodel.SceneModel;
import com.torlerel.hisenseplus.home.smartwebapi.DeleteSceneAPI;
import com.torlerel.hisenseplus.home.smartwebapi.GetSceneListAPI;
import com.torlerel.hisenseplus.home.smartwebapi.SetManulSceneConditionAPI;
import com.torlerel.hisenseplus.home.utils.JsonUtil;

import hz.webapi.WebAPIListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSceneListActivity extends AppCompatActivity {

    /**
     * Home whose scenes are listed and to which the condition is saved; 0 when the extra is
     * absent.
     */
    private int homeId;
    /**
     * Scene removed by deleteScene; it comes from the intent, not from the clicked row.
     */
    private int sceneId;
    private ImageView exit_iv;
    private SceneListAdapter sceneListAdapter;
    private ListView scene_lv;
    public String wifiId;
    public String deviceId;
    /**
     * Value of the "position" extra, sent as statusParamValue in every trigger built here.
     */
    private int pos;
    /**
     * Manual scene the condition is attached to; it is also handed to SceneListAdapter.
     */
    private int conSceneId;
    /**
     * Row last clicked, set before any request so the delete listener can read it when the reply
     * arrives.
     */
    private SceneModel sceneModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getscence_list);

        // Each int extra falls back to 0 when missing, so a missing sceneId or conSceneId is sent
        // to the server as 0.
        homeId = getIntent().getIntExtra("homeId", 0);
        sceneId = getIntent().getIntExtra("sceneId", 0);
        wifiId = getIntent().getStringExtra("wifiId");
        deviceId = getIntent().getStringExtra("deviceId");
        pos = getIntent().getIntExtra("position", 0);
        conSceneId = getIntent().getIntExtra("conSceneId", 0);
        init();
    }

    public void init() {
        exit_iv = findViewById(R.id.exit_iv);
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scene_lv = findViewById(R.id.scene_lv);
        scene_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is a SceneModel from the list built in MyGetSceneListListener, so row 0
                // is always the placeholder.
                sceneModel = (SceneModel)parent.getItemAtPosition(position);
                // Scene id 0 marks only the placeholder row, so picking it removes the intent's
                // scene instead of binding one.
                if (sceneModel.getSceneId() == 0) {
                    deleteScene();
                } else {
                    // statusParamValue is the "position" extra from the intent, not the row
                    // clicked here. Keep this block identical to the one in MyDeleteSceneListener.
                    JSONObject jsonObject = new JSONObject();
                    // JSONObject.put with a null value drops that name, so a missing deviceId or
                    // wifiId extra leaves the key out of the trigger rather than failing.
                    try {
                        jsonObject.put("deviceId", deviceId);
                        jsonObject.put("wifiId", wifiId);
                        jsonObject.put("statusValue", 37);
                        jsonObject.put("OperateType", "1");
                        jsonObject.put("statusParamValue", pos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The trigger is sent as a JSON array string holding one object, e.g.
                    // [{"deviceId":...,"statusParamValue":2}] when pos is 2.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);
                    // Condition id 0 is passed first, and the clicked row's scene id becomes the
                    // scene to trigger.
                    setManulSceneCondition(0, sceneModel.getSceneId(), jsonArray.toString(), conSceneId);
                }
            }
        });
        // The list is loaded once per creation and is not refreshed on resume.
        getSceneList();
    }

    public void getSceneList() {
        GetSceneListAPI api = new GetSceneListAPI(this);
        api.setHomeId(homeId);
        // The multi-condition flag is sent as 0 on every list request.
        api.setMultiCondition(0);
        api.doHttpGet(new MyGetSceneListListener());
    }

    public void deleteScene() {
        DeleteSceneAPI api = new DeleteSceneAPI(this);
        // Uses the sceneId extra, so which scene is deleted does not depend on the row clicked.
        api.setSceneId(sceneId);
        api.doHttpPost(new MyDeleteSceneListener());
    }

    /**
     * Sends all five values with the field homeId in one POST; only a resultCode of 0 in the reply
     * closes the activity.
     */
    public void setManulSceneCondition(int sceneConditionId, int sceneId, String sceneTrigCondition, int conManulSceneId) {
        SetManulSceneConditionAPI api = new SetManulSceneConditionAPI(this);
        api.setHomeId(homeId);
        api.setSceneConditionId(sceneConditionId);
        api.setConManulSceneId(conManulSceneId);
        api.setSceneId(sceneId);
        api.setSceneTrigCondition(sceneTrigCondition);
        api.doHttpPost(new MySetManulSceneConditionListener());
    }

    private class MySetManulSceneConditionListener implements WebAPIListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String jsonResult) {
            try {
                JSONObject result = new JSONObject(jsonResult);
                JSONObject response = result.optJSONObject("response");

                // optInt yields 0 when resultCode is absent, and that counts as success here.
                int resultCode = response.optInt("resultCode");
                // Any nonzero code leaves the activity open with no message, unlike the delete
                // path, which toasts.
                if (resultCode == 0) {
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
        public void onFail(final int errno, final String strMsg) {

        }
    }

    private class MyDeleteSceneListener implements WebAPIListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String jsonResult) {
            try {
                JSONObject result = new JSONObject(jsonResult);
                JSONObject response = result.optJSONObject("response");

                int resultCode = response.optInt("resultCode");
                if (resultCode == 0) {
                    // Only the placeholder row reaches deleteScene, so this branch finishes; the
                    // else builds the same trigger as the click handler.
                    if (sceneModel.getSceneId() == 0) {
                        finish();
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("deviceId", deviceId);
                            jsonObject.put("wifiId", wifiId);
                            jsonObject.put("statusValue", 37);
                            jsonObject.put("OperateType", "1");
                            jsonObject.put("statusParamValue", pos);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jsonObject);
                        setManulSceneCondition(0, sceneModel.getSceneId(), jsonArray.toString(), conSceneId);
                    }
                } else {
                    // A nonzero resultCode shows a failure toast and closes the screen without
                    // binding anything.
                    Toast.makeText(GetSceneListActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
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
        public void onFail(final int errno, final String strMsg) {

        }
    }

    private class MyGetSceneListListener implements WebAPIListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(final String jsonResult) {
            try {
                JSONObject result = new JSONObject(jsonResult);
                JSONObject response = result.optJSONObject("response");

                int resultCode = response.optInt("resultCode");
                if (resultCode == 0) {
                    // getJSONArray throws JSONException when sceneList is missing, which skips the
                    // adapter, so jsonArray is never null at the check below.
                    JSONArray jsonArray = response.getJSONArray("sceneList");
                    List<SceneModel> list = new ArrayList<SceneModel>();
                    List<SceneModel> scenes = null;
                    if (jsonArray != null) {
                        // JsonUtil maps the array to SceneModel objects; a null result leaves only
                        // the placeholder row in the list.
                        scenes = JsonUtil.stringToList(jsonArray.toString(), SceneModel.class);
                    }

                    // This local shadows the sceneModel field, so building the list does not
                    // overwrite the click selection.
                    SceneModel sceneModel = new SceneModel();
                    sceneModel.setSceneName("无场景");
                    sceneModel.setSceneId(0);
                    // Index 0 with scene id 0 is the row the click listener checks to choose
                    // deletion.
                    list.add(0, sceneModel);
                    if (scenes != null) {
                        list.addAll(scenes);
                    }
                    // A new adapter is built per reply and given conSceneId alongside the list.
                    sceneListAdapter = new SceneListAdapter(GetSceneListActivity.this, list, conSceneId);
                    scene_lv.setAdapter(sceneListAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail(final int errno, final String strMsg) {

        }
    }
}
