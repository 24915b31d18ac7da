/*
 * Shows one home, passed in as a Serializable "home" extra, and lets the user delete it or leave
 * it on the server. init wires the back button and two actions. Each action posts the home id as a
 * string and handles the reply in its own listener, and the role flag decides which action is
 * visible. Both listeners finish the activity on resultCode 0; otherwise they show the server's
 * errorDesc in a toast and keep the screen open.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.smartmodel.HomeModel;
import com.torlerel.hisenseplus.home.smartwebapi.DeleteHomeAPI;
import com.torlerel.hisenseplus.home.smartwebapi.QuitFromHomeAPI;

import hz.webapi.WebAPIListener;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeInfoActivity extends AppCompatActivity {

    TextView tv_home_id, tv_name, tv_addr, tv_delete, tv_quit_home;
    ImageView exit_iv;
    /**
     * Home read from the intent in onCreate; every click handler and label reads its id, name,
     * address or role flag.
     */
    HomeModel homeModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_info);
        // The extra must be a HomeModel; any other Serializable fails this cast with
        // ClassCastException.
        homeModel = (HomeModel) getIntent().getSerializableExtra("home");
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
        tv_home_id = findViewById(R.id.tv_home_id);
        tv_name = findViewById(R.id.tv_name);
        tv_addr = findViewById(R.id.tv_addr);
        tv_delete = findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteHomeAPI api = new DeleteHomeAPI(HomeInfoActivity.this);
                // Appending "" turns the numeric id into the string the API setter takes.
                api.setHomeId(homeModel.getHomeId() + "");
                api.doHttpPost(new MyDeleteHomeListener());
            }
        });

        tv_quit_home = findViewById(R.id.tv_quit_home);
        tv_quit_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuitFromHomeAPI api = new QuitFromHomeAPI(HomeInfoActivity.this);
                api.setHomeId(homeModel.getHomeId() + "");
                api.doHttpPost(new MyQuitFromHomeListener());
            }
        });

        // Role 1 may delete the home, role 2 may only leave it
        if (homeModel != null) {
            // A role flag other than 1 or 2 leaves both buttons at their layout visibility.
            if (homeModel.getRoleFlag() == 1) {
                tv_quit_home.setVisibility(View.GONE);
                tv_delete.setVisibility(View.VISIBLE);
            } else if (homeModel.getRoleFlag() == 2) {
                tv_quit_home.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.GONE);
            }

        }
        // The id is shown as "(ID:12)" for home id 12.
        tv_home_id.setText("(ID:" + homeModel.getHomeId() + ")");
        tv_name.setText(homeModel.getHomeName());
        tv_addr.setText(homeModel.getAddress());
    }

    private class MyDeleteHomeListener implements WebAPIListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(final String jsonResult) {
            try {
                // getJSONObject and getInt throw when response or resultCode is missing, which
                // lands in the catch and leaves the screen unchanged with no toast.
                JSONObject response = new JSONObject(jsonResult).getJSONObject("response");
                int resultCode = response.getInt("resultCode");
                if (resultCode == 0) {
                    Toast.makeText(HomeInfoActivity.this, "删除家庭成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // getString throws if errorDesc is absent, so such a failure shows no toast at
                    // all.
                    String errorDesc = response.getString("errorDesc");
                    Toast.makeText(HomeInfoActivity.this, "删除失败-" + errorDesc, Toast
                            .LENGTH_SHORT).show();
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

    private class MyQuitFromHomeListener implements WebAPIListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(final String jsonResult) {
            try {
                JSONObject response = new JSONObject(jsonResult).getJSONObject("response");
                int resultCode = response.getInt("resultCode");
                if (resultCode == 0) {
                    Toast.makeText(HomeInfoActivity.this, "退出家庭成功", Toast.LENGTH_SHORT).show();
                    // HomeManagerActivity, which starts this screen, refetches its list in
                    // onResume after this finishes.
                    finish();
                } else {
                    String errorDesc = response.getString("errorDesc");
                    Toast.makeText(HomeInfoActivity.this, "退出失败-" + errorDesc, Toast
                            .LENGTH_SHORT).show();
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
