/*
 * Offers two ways into a home: creating one, which hands off to AddHomeActivity and closes this
 * screen, or scanning a QR code through the ZXing CaptureActivity started for a result. When the
 * scan comes back OK, onActivityResult takes the home id from the scanned text. It passes that id,
 * the whole text and flag 101 to JoinHomeInfoActivity, then finishes, so this screen leaves the
 * back stack on either path.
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

import com.torlerel.hisenseplus.home.R;
import com.google.zxing.client.android.CaptureActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class JoinHomeActivity extends AppCompatActivity {


    ImageView exit_iv;
    TextView addHomeTv, joinHomeTv;
    /**
     * Tags the scan request; onActivityResult acts only on results carrying this code.
     */
    public static final int REQUEST_CODE = 777;
    /**
     * Last scanned text, forwarded whole because JoinHomeInfoActivity reads its session key from
     * it.
     */
    private String SCAN_RESULT;
    private String homeId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_home);
        init();
    }

    public void init() {
        exit_iv = findViewById(R.id.exit_iv);
        //返回上一级
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                JoinHomeActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //添加家庭
        addHomeTv = findViewById(R.id.addHomeTv);
        addHomeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(JoinHomeActivity.this, AddHomeActivity.class);
                intent.putExtra("flag", 101);
                startActivity(intent);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //加入家庭
        joinHomeTv = findViewById(R.id.joinHomeTv);
        joinHomeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(JoinHomeActivity.this, CaptureActivity.class);
                // The action and default category mark the request as a scan, and setPackage keeps
                // it inside this app.
                intent.setAction("com.google.zxing.client.android.SCAN");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage(JoinHomeActivity.this.getPackageName());
                startActivityForResult(intent, REQUEST_CODE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code, such as a cancelled scan, leaves this screen open with
        // nothing done.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            SCAN_RESULT = data.getStringExtra("SCAN_RESULT");
            String SCAN_RESULT_FORMAT = data.getStringExtra("SCAN_RESULT_FORMAT");
            Log.e("WWW", "onActivityResult---SCAN_RESULT>>>" + SCAN_RESULT);

            // the home id is the second '&'-separated part of the scanned text; a text without one opens nothing
            if (SCAN_RESULT.split("&").length < 2) {
                return;
            }
            // Example: "a&b&c" gives homeId "b" and the rest is ignored; "abc&" splits into one
            // part because split drops trailing empty strings, so the check above returns.
            homeId = SCAN_RESULT.split("&")[1];
            Intent intent = new Intent(JoinHomeActivity.this, JoinHomeInfoActivity.class);
            intent.putExtra("flag", 101);
            intent.putExtra("homeId", homeId);
            intent.putExtra("SCAN_RESULT", SCAN_RESULT);
            startActivity(intent);
            // Finishing here means backing out of the info screen skips this one.
            finish();
        }
    }
}
