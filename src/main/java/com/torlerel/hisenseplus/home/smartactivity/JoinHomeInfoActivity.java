/*
 * Shows a scanned home and lets the user join it. onCreate copies the flag, home id and full scan
 * text from the intent, and init then wires the buttons and shows the id at once. It also asks the
 * server for the home's name and address, which MyGetHomeInfoListener fills in when the reply has
 * resultCode 0. The join button pulls a session key out of the scan text and posts it with the
 * home name. JoinHomeByQrCodeListener finishes the screen on success and, for flag 101, opens
 * DeviceListActivity first.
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
import com.torlerel.hisenseplus.home.smartwebapi.GetHomeInfoAPI;
import com.torlerel.hisenseplus.home.smartwebapi.JoinHomeByQrCodeAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import hz.webapi.WebAPIListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinHomeInfoActivity extends AppCompatActivity {

    ImageView exit_iv;
    TextView joinHomeTv;
    /**
     * Caller's mode, 0 when the extra is absent; 101 makes a successful join continue to the
     * device list.
     */
    int flag = 0;
    /**
     * homeName and homeAddress stay null until the home info reply arrives with resultCode 0.
     */
    String homeId, homeName, homeAddress, SCAN_RESULT;
    TextView home_id_tv, home_name_tv, home_address_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_home_info);
        flag = getIntent().getIntExtra("flag", 0);
        homeId = getIntent().getStringExtra("homeId");
        SCAN_RESULT = getIntent().getStringExtra("SCAN_RESULT");
        init();
    }

    public void init() {
        exit_iv = findViewById(R.id.exit_iv);
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                JoinHomeInfoActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        home_id_tv = findViewById(R.id.home_id_tv);
        home_name_tv = findViewById(R.id.home_name_tv);
        home_address_tv = findViewById(R.id.home_address_tv);

        // The id is already known from the scan, so it is shown before the name and address load.
        home_id_tv.setText("(ID:" + homeId + ")");
        joinHomeTv = findViewById(R.id.joinHomeTv);
        joinHomeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A text without the "//" part has no session key; the server then refuses the join.
                String[] parts = SCAN_RESULT.split("//");
                // Example: for "a//k1&h7" the split gives "a" and "k1&h7", so the key is "k1",
                // while the previous screen took "h7" as homeId from the same text.
                String sessionKey = parts.length > 1 ? parts[1].split("&")[0] : "";
                JoinHomeByQrCodeAPI joinHomeByQrCodeAPI = new JoinHomeByQrCodeAPI(JoinHomeInfoActivity.this);
                // homeName is still null when the home's info has not loaded (or the id names no home).
                joinHomeByQrCodeAPI.setHomeName(homeName == null ? "" : homeName);
                joinHomeByQrCodeAPI.setSessionkey(sessionKey);
                joinHomeByQrCodeAPI.doHttpPost(new JoinHomeByQrCodeListener());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        // Runs last in init, so the views it fills are already found when the reply comes back.
        getHomeInfo();
    }

    public void getHomeInfo() {
        GetHomeInfoAPI getHomeInfoAPI = new GetHomeInfoAPI(this);
        getHomeInfoAPI.setHomeId(homeId);
        getHomeInfoAPI.doHttpGet(new MyGetHomeInfoListener());
    }

    /**
     * Handles the join reply, a JSON object whose "response" holds resultCode and, on failure,
     * errorDesc.
     */
    private class JoinHomeByQrCodeListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "JoinHomeByQrCodeListener---onSuccess>>>" + result);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                JSONObject response = jsonObject.getJSONObject("response");
                int resultCode = response.getInt("resultCode");
                // Only code 0 counts as joined; DeviceListActivity is started before finish so it
                // takes this screen's place.
                if (resultCode == 0) {
                    if (flag == 101) {
                        Intent intent = new Intent(JoinHomeInfoActivity.this, DeviceListActivity.class);
                        JoinHomeInfoActivity.this.startActivity(intent);
                    }
                    Toast.makeText(JoinHomeInfoActivity.this, "加入成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Any other code keeps the screen open and shows the server's errorDesc, so
                    // the user can tap join again.
                    String errorDesc = response.getString("errorDesc");
                    Toast.makeText(JoinHomeInfoActivity.this, "" + errorDesc, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // A reply not in the expected shape is only printed; the user sees nothing.
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            // Transport failures are only logged; no toast is shown and the screen stays open.
            Log.e("WWW", "JoinHomeByQrCodeListener---onFail>>>" + errorMsg);
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Fills in the home's name and address from the info reply; a non-zero resultCode or bad JSON
     * leaves the views and fields as they were.
     */
    private class MyGetHomeInfoListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "JoinHomeByQrCodeListener---onSuccess>>>" + result);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                JSONObject response = jsonObject.getJSONObject("response");
                int resultCode = response.getInt("resultCode");
                if (resultCode == 0) {
                    // Kept in the field as well as shown, because the join request sends homeName.
                    homeName = response.getString("homeName");
                    homeAddress = response.getString("homeAddress");

                    home_name_tv.setText(homeName + "");
                    home_address_tv.setText(homeAddress + "");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
        }

        @Override
        public void onFinish() {

        }
    }
}
