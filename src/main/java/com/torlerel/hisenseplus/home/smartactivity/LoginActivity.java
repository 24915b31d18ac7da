/*
 * Signs a user in with the phone number handed in by the caller and a typed password, then routes
 * by whether the account has any home. Calls to the account service run on their own threads and
 * report back through the handler. Message 3, sent from onCreate, starts app authorisation; 2
 * follows a successful sign-on by fetching the home list; 1 shows an error. appAuth stores an app
 * code in MyApplication that the sign-on request reads. The home-list reply opens
 * DeviceListActivity when homes exist or JoinHomeActivity when none do.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.base.MyApplication;
import com.torlerel.hisenseplus.home.smartmodel.HomeModel;
import com.torlerel.hisenseplus.home.smartwebapi.GetHomeListAPI;
import com.torlerel.hisenseplus.home.utils.JsonUtil;
import com.torlerel.hisenseplus.home.utils.SharepreferenceUtil;
import com.zalmevik.hitv.hicloud.bean.account.AppCodeReply;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import hz.webapi.WebAPIListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    ImageView exit_iv;
    TextView forget_tv, loginBtn;

    EditText loginNameEdt, passwordEdt;

    String loginName, password, phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_login);
        // Phone number from the caller; it becomes the login name and is passed on to
        // ForgetActivity and DeviceListActivity.
        phone = getIntent().getStringExtra("phone");

        exit_iv = findViewById(R.id.exit_iv);
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                LoginActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        loginNameEdt = findViewById(R.id.loginNameEdt);
        passwordEdt = findViewById(R.id.passwordEdt);

        loginBtn = findViewById(R.id.loginBtn);

        // The field is filled and locked, so the login name is always the caller's phone; with no
        // extra it reads "null".
        loginNameEdt.setText("" + phone);
        loginNameEdt.setEnabled(false);
        //登录
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                loginName = loginNameEdt.getText().toString();
                password = passwordEdt.getText().toString();

                // Only the password is checked because the login name cannot be edited; the click
                // is tracked before the early return, as on the normal path.
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                signonReplyInfo(loginName, password);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //忘记密码
        forget_tv = findViewById(R.id.forget_tv);
        forget_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetActivity.class);
                intent.putExtra("phone", phone);

                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Posted rather than called directly, so app authorisation starts after onCreate has
        // returned and the main loop handles the message.
        handler.sendEmptyMessage(3);
    }

    //获取应用授权码
    public void appAuth() {
        // The service call runs on its own thread so it does not hold up the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                map.put("appKey", "YOUR_APP_KEY");
                map.put("appSecret", "YOUR_APP_SECRET");
                HiSDKInfo hiSDKInfo = new HiSDKInfo();
                hiSDKInfo.setDomainName(MyApplication.domain);
                AppCodeReply appCodeReply = HiCloudServiceFactory.getHiCloudAccountService(hiSDKInfo).appAuth(map);
                // A code is kept only when the reply is 0 and the code is present; it goes into
                // MyApplication.appAuthCode, which signonReplyInfo sends as appCode.
                if (appCodeReply.getReply() == 0 && appCodeReply.getCode() != null) {
                    Log.e("WWW", "AppCodeReply---getCode>>>" + appCodeReply.getCode());
                    Log.e("WWW", "AppCodeReply---getReply>>>" + appCodeReply.getReply());
                    MyApplication.appAuthCode = appCodeReply.getCode();
                } else {
                    Log.e("WWW", "AppCodeSSO---getError>>>" + appCodeReply.getError().getErrorName());
                }
            }
        });
        thread.start();
    }

    //登录
    public void signonReplyInfo(final String loginName, final String password) {
        // Same threading as appAuth; results go back through the handler because this thread does
        // not touch views or toasts.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> loginMap = new HashMap<String, String>();
                loginMap.put("loginName", loginName);
                loginMap.put("password", password);
                loginMap.put("deviceId", DeviceConfig.getDeviceId(LoginActivity.this));
                // Reads the code appAuth stored, as it stands at the moment this thread runs.
                loginMap.put("appCode", MyApplication.appAuthCode);
                Log.e("WWW", "code>>>" + MyApplication.appAuthCode);
                HiSDKInfo hiSDKInfo = new HiSDKInfo();
                hiSDKInfo.setDomainName(MyApplication.domain);
                SignonReplyInfo replyInfo = HiCloudServiceFactory.getHiCloudAccountService(hiSDKInfo).signon(loginMap);
                // Sign-on counts as successful only with a non-null reply that carries a token;
                // that reply is then kept in MyApplication.reply.
                if (replyInfo != null && replyInfo.getToken() != null) {
                    MyApplication.reply = replyInfo;
                    Log.e("WWW", "SignonReplyInfo---getLoginName>>>" + replyInfo.getLoginName());
                    Log.e("WWW", "SignonReplyInfo---getSubscriberId>>>" + replyInfo.getSubscriberId());

                    //保存登录状态
                    SharepreferenceUtil sharepreferenceUtil = new SharepreferenceUtil(LoginActivity.this, loginName);
                    sharepreferenceUtil.commitString("phone", loginName);
                    sharepreferenceUtil.commitString("password", password);

                    // Message 2 moves the home-list fetch back onto the main thread.
                    handler.sendEmptyMessage(2);

                } else {
                    //登录失败
                    ErrorInfo errorInfo = replyInfo == null ? null : replyInfo.getError();

                    // The error name becomes the toast text, or an empty string when the reply or
                    // its error is missing, so a toast still appears.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = errorInfo == null ? "" : errorInfo.getErrorName();
                    handler.sendMessage(message);
                }
            }
        });
        thread.start();
    }


    //获取家庭信息列表
    public void getHomeList() {
        GetHomeListAPI api = new GetHomeListAPI(this);
        api.doHttpGet(new GetHomeListListener());
    }

    /**
     * Created on the main thread while the activity is constructed, so this handler runs each
     * message there, whichever thread sent it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(LoginActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 2:

                    getHomeList();
                    break;
                case 3:
                    appAuth();
                    break;
            }
        }
    };


    /**
     * Routes on the home-list reply; a non-zero resultCode or bad JSON leaves the user on the
     * login screen with nothing shown.
     */
    private class GetHomeListListener implements WebAPIListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "GetHomeList---onSuccess>>>" + result);
            JSONObject jsonObject = null;
            List<HomeModel> homeModelList = new ArrayList<HomeModel>();
            try {
                jsonObject = new JSONObject(result);
                JSONObject response = jsonObject.getJSONObject("response");
                int resultCode = response.getInt("resultCode");
                if (resultCode == 0) { //请求成功
                    JSONArray jsonArray = response.getJSONArray("homeList");
                    // The home list becomes HomeModel objects; a null or empty result counts as
                    // having no home.
                    homeModelList = JsonUtil.stringToList(jsonArray.toString(), HomeModel.class);
                    if (homeModelList != null && homeModelList.size() > 0) {
                        Intent intent = new Intent(LoginActivity.this, DeviceListActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                        // Finishing removes the login screen, so back does not return to it.
                        LoginActivity.this.finish();
                    } else { //表示没添加家庭

                        // With no home, the login screen stays open beneath JoinHomeActivity,
                        // which gets flag 101.
                        Intent intent = new Intent(LoginActivity.this, JoinHomeActivity.class);
                        intent.putExtra("flag", 101);
                        startActivity(intent);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            // Transport failures are only logged.
            Log.e("WWW", "GetHomeList---onFail>>>" + errorMsg);
        }

        @Override
        public void onFinish() {

        }
    }
}
