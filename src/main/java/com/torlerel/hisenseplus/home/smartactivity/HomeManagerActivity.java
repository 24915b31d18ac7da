/*
 * Lists the user's homes and is the entry point to view a home, create one, or join one by
 * scanning a code. The list is fetched in onResume, so it reloads each time the screen returns to
 * the foreground, for example after HomeInfoActivity deletes or leaves a home. Tapping a row
 * passes its HomeModel to HomeInfoActivity. The join button starts the zxing CaptureActivity
 * inside this app with REQUEST_CODE, and onActivityResult takes the home id out of the scanned
 * text and opens JoinHomeInfoActivity. homeId and SCAN_RESULT stay in fields after a scan, and
 * GetHomeInfoListener also reads them when it builds its intent.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.adapter.HomeManagerListAdapter;
import com.torlerel.hisenseplus.home.smartmodel.HomeModel;
import com.torlerel.hisenseplus.home.smartwebapi.GetHomeListAPI;
import com.torlerel.hisenseplus.home.utils.JsonUtil;
import com.google.zxing.client.android.CaptureActivity;

import hz.webapi.WebAPIListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeManagerActivity extends AppCompatActivity {

    private ListView homeLv;

    private TextView addHomeTv, joinHomeTv;

    private static final String SCAN = "scan";
    private static final String ENCODE = "encode";

    private static final String PREFER_FRONTCAMERA = "preferFrontCamera";

    private static final String RESULTDISPLAY_DURATION = "resultDisplayDuration";

    private static final String PROMPT = "prompt";

    private static final String ORIENTATION = "orientation";

    private static final String SHOW_FLIP_CAMERA_BUTTON = "showFlipCameraButton";

    private static final String SHOW_TORCH_BUTTON = "showTorchButton";
    private static final String DATA = "data";
    private static final String TYPE = "type";
    private static final String TEXT_TYPE = "TEXT_TYPE";

    private static final String EMAIL_TYPE = "EMAIL_TYPE";

    private static final String PHONE_TYPE = "PHONE_TYPE";

    private static final String SMS_TYPE = "SMS_TYPE";
    private static final String FORMAT = "format";
    private static final String FORMATS = "formats";
    private static final String SAVE_HISTORY = "saveHistory";
    private static final String TEXT = "text";
    private static final String TORCH_ON = "torchOn";
    private static final String CANCELLED = "cancelled";
    private static final String LOG_TAG = "BarcodeScanner";

    /**
     * Replaced whole by each successful list reply; it starts empty so it is not null before the
     * first reply.
     */
    private List<HomeModel> homeList = new ArrayList<>();
    /**
     * Request code matched in onActivityResult to recognise the scanner's reply.
     */
    public static final int REQUEST_CODE = 777;
    private String homeId;
    private String SCAN_RESULT;
    ImageView exit_iv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_manager);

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

        homeLv = findViewById(R.id.homeLv);
        homeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row items are the HomeModel objects from homeList; HomeInfoActivity reads this
                // same object back as a Serializable extra.
                HomeModel home = (HomeModel) parent.getItemAtPosition(position);
                Intent intent = new Intent(HomeManagerActivity.this, HomeInfoActivity.class);
                intent.putExtra("home", home);
                startActivity(intent);
            }
        });

        addHomeTv = findViewById(R.id.addHomeTv);
        joinHomeTv = findViewById(R.id.joinHomeTv);
        addHomeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeManagerActivity.this, AddHomeActivity.class);
                startActivity(intent);
            }
        });
        joinHomeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeManagerActivity.this, CaptureActivity.class);
                // 设置intent的Action属性
                intent.setAction("com.google.zxing.client.android.SCAN");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // setPackage limits intent resolution to this app's own package.
                intent.setPackage(getPackageName());
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the list whenever the user returns, such
        // as after adding or deleting a home.
        getHomeList();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // A cancelled scan or another request code is ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            SCAN_RESULT = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            Log.e("WWW", "onActivityResult---SCAN_RESULT>>>" + SCAN_RESULT);
            // The home id is the second '&'-separated field of the scanned code
            String[] split = SCAN_RESULT.split("&");
            // Text with no '&' yields one element and is dropped; e.g. "a&42&b" gives split[1] =
            // "42".
            if (split.length < 2) {
                return;
            }
            // homeId stays a String here, and JoinHomeInfoActivity receives both it and the full
            // raw scan text.
            homeId = split[1];
            Intent joinIntent = new Intent(this, JoinHomeInfoActivity.class);
            joinIntent.putExtra("homeId", homeId);
            joinIntent.putExtra("SCAN_RESULT", SCAN_RESULT);
            startActivity(joinIntent);
        }
    }

    public void getHomeList() {
        GetHomeListAPI api = new GetHomeListAPI(this);
        // No parameters are set on this request.
        api.doHttpGet(new GetHomeListListener());
    }

    /**
     * On resultCode 0 it forwards the returned homeName and homeAddress to JoinHomeInfoActivity,
     * together with the stored SCAN_RESULT and homeId fields, so a scan must set those fields
     * first.
     */
    private class GetHomeInfoListener implements WebAPIListener {

        @Override
        public void onStart() {

        }
        @Override
        public void onSuccess(final String jsonResult) {
            Log.e("WWW", "GetHomeInfoListener---onSuccess>>>" + jsonResult);
            try {
                JSONObject jobj = new JSONObject(jsonResult);
                JSONObject response = jobj.getJSONObject("response");
                int resultCode = response.getInt("resultCode");
                if (resultCode == 0) {
                    String homeName = response.getString("homeName");
                    String homeAddress = response.getString("homeAddress");
                    Intent intent = new Intent(HomeManagerActivity.this, JoinHomeInfoActivity.class);
                    intent.putExtra("homeName", homeName);
                    intent.putExtra("homeAddress", homeAddress);
                    intent.putExtra("SCAN_RESULT", SCAN_RESULT);
                    intent.putExtra("homeId", homeId);
                    startActivity(intent);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail(final int errno, final String errmsg) {
            Log.e("WWW", "GetHomeInfoListener---onFail>>>" + errmsg);
        }
    }

    private class GetHomeListListener implements WebAPIListener {

        @Override
        public void onStart() {

        }
        @Override
        public void onSuccess(final String jsonResult) {
            Log.e("WWW", "GetHomeList---onSuccess>>>" + jsonResult);
            try {
                JSONObject jobj = new JSONObject(jsonResult);
                JSONObject response = jobj.getJSONObject("response");
                // getInt throws when resultCode is missing, landing in the catch with the previous
                // adapter left in place.
                int resultCode = response.getInt("resultCode");
                if (resultCode == 0) {
                    JSONArray jsonArray = response.getJSONArray("homeList");
                    // A new adapter is built per reply instead of updating the old one, so the
                    // list always mirrors the latest server response.
                    homeList = JsonUtil.stringToList(jsonArray.toString(), HomeModel.class);
                    Log.e("WWW", "GetHomeDeviceList---homeList>>>" + String.valueOf(homeList));
                    HomeManagerListAdapter adapter = new HomeManagerListAdapter(HomeManagerActivity.this, homeList);
                    homeLv.setAdapter(adapter);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail(final int errno, final String errmsg) {
            Log.e("WWW", "GetHomeList---onFail>>>" + errmsg);
            // The toast joins errno and message with dashes, e.g. "500---------timeout".
            Toast.makeText(HomeManagerActivity.this, errno + "---------" + errmsg, Toast
                    .LENGTH_SHORT).show();
        }
    }

    /**
     * On resultCode 0 it shows a success toast; any other code or a parse error shows nothing.
     */
    private class SaveJoinHomeApplyListener implements WebAPIListener {
        @Override
        public void onStart() {

        }
        @Override
        public void onSuccess(final String jsonResult) {
            Log.e("WWW", "GetHomeInfoListener---onSuccess>>>" + jsonResult);
            try {
                JSONObject jobj = new JSONObject(jsonResult);
                JSONObject response = jobj.getJSONObject("response");
                int resultCode = response.getInt("resultCode");
                if (resultCode == 0) {
                    Toast.makeText(HomeManagerActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFail(final int errno, final String errmsg) {

        }
    }
}
