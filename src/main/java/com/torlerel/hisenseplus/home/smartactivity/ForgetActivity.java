/*
 * Resets the account password for a phone number passed in the intent, using the cloud account
 * SDK. onCreate fills the views and starts app authentication on a worker thread, which stores an
 * app code and token in static MyApplication fields. Tapping the SMS button starts a countdown
 * whose start callback requests a verification code, and the submit button validates the form
 * before posting the reset. Each network call runs on its own thread and reports back through the
 * handler with a fixed message code, so toasts, preference writes and finish() happen on the main
 * thread.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.base.MyApplication;
import com.torlerel.hisenseplus.home.utils.CountDownSmsUtil;
import com.torlerel.hisenseplus.home.utils.SharepreferenceUtil;
import com.zalmevik.hitv.hicloud.bean.account.AppCodeSSO;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;

import java.util.HashMap;
import java.util.Map;

public class ForgetActivity extends AppCompatActivity {
    EditText loginNameEdt,checksumEdt,passwordEdt,repsdEdt;
    TextView sendMobileAuthCodeBtn,registerBtn;
    ImageView exit_iv;
    String phone;
    private CountDownSmsUtil countDown;
    /**
     * Built as a field initializer, so the no-argument Handler binds to the main looper that
     * creates the activity. Worker threads post codes 1 and 2 for the SMS request and 3 and 4 for
     * the reset, and each case here shows the matching toast.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(ForgetActivity.this, "已发送短信", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(ForgetActivity.this, "发送短信失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(ForgetActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    // The password is read from the field again when the success message arrives,
                    // not taken from the value that was sent, so an edit made while the request
                    // was in flight would be the one saved.
                    String password=passwordEdt.getText().toString();
                    // After a successful reset the phone and new password are committed through a
                    // SharepreferenceUtil built with the phone, then the screen closes.
                    SharepreferenceUtil share = new SharepreferenceUtil(ForgetActivity.this, phone);
                    share.commitString("phone",phone);
                    share.commitString("password",password);
                    finish();
                    break;
                case 4:
                    Toast.makeText(ForgetActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_forget);
        // Null when the caller sets no "phone" extra; every request below sends this value as
        // loginName.
        phone=getIntent().getStringExtra("phone");
        init();
        // Runs in the background while the user fills the form. Later requests read
        // MyApplication.appAuthSSOCode and tokenSSO as they stand when they run, so a request
        // started before this finishes uses the earlier values.
        appAuthSSO();

    }
    public void init(){
        loginNameEdt=findViewById(R.id.loginNameEdt);
        sendMobileAuthCodeBtn=findViewById(R.id.sendMobileAuthCodeBtn);
        checksumEdt=findViewById(R.id.checksumEdt);

        passwordEdt=findViewById(R.id.passwordEdt);
        repsdEdt=findViewById(R.id.repsdEdt);
        registerBtn=findViewById(R.id.registerBtn);

        exit_iv=findViewById(R.id.exit_iv);
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // String concatenation turns a missing number into the text "null" instead of throwing.
        // The field is then disabled, so the number sent is always the one from the intent.
        loginNameEdt.setText(""+phone);
        loginNameEdt.setEnabled(false);
        sendMobileAuthCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the countdown; the SMS request itself goes out from the listener's
                // onStart set up at the end of init. countDown is assigned later in this method,
                // but a click can only arrive after init returns.
                countDown.start();
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPwd=passwordEdt.getText().toString();
                String confirmPwd=repsdEdt.getText().toString();
                String checkCode=checksumEdt.getText().toString();
                // Checks run in this order and stop at the first failure with its own toast: empty
                // password, empty confirmation, empty code, then mismatch. For example, "abc1"
                // against "abc2" passes the empty checks and stops at the mismatch, sending
                // nothing.
                if (TextUtils.isEmpty(newPwd)){
                    Toast.makeText(ForgetActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(confirmPwd)){
                    Toast.makeText(ForgetActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(checkCode)){
                    Toast.makeText(ForgetActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!newPwd.equals(confirmPwd)){
                    Toast.makeText(ForgetActivity.this, "请确认密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                findPassswordByCode(newPwd,checkCode);
            }
        });


        checksumEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //发送短信验证码
        countDown = new CountDownSmsUtil(this, sendMobileAuthCodeBtn, "%s秒", 60);
        countDown.setCountdownListener(new CountDownSmsUtil.CountdownListener() {
            @Override
            public void onStart() {
                findPassswordCode();
            }

            @Override
            public void onFinish() {
                Log.e("WWW", "结束");
            }

            @Override
            public void onUpdate(int finishSecond) {
                Log.i("WWW", finishSecond + "");
            }
        });

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the countdown helper release what it holds when the screen goes away; the null
        // check covers a destroy before init assigned it.
        if (countDown != null) {
            countDown.onDestroy();
        }
    }


    /**
     *  查询验证码
     */
    public void findPassswordCode(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asks the account service to send a verification code to phone, authenticated
                // with the app code and token left by appAuthSSO. Reply 0 posts message 1, and any
                // other reply posts 2.
                final Map<String, String> params = new HashMap<String, String>();
                params.put("loginName", phone);
                params.put("appCode", MyApplication.appAuthSSOCode);
                HiSDKInfo info=new HiSDKInfo();
                info.setDomainName(MyApplication.domain);
                info.setToken(MyApplication.tokenSSO);
                HiCloudAccountService accountService = HiCloudServiceFactory.getHiCloudAccountService(info);
                ReplyInfo replyInfo =accountService.findPassswordCode(params);
                Log.e("WWW", "sendMobileAuthCode>>>>>"+replyInfo.getReply());
                if (replyInfo.getReply()==0){
                    handler.sendEmptyMessage(1);
                }else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }



    public void appAuthSSO(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                /* 应用认证 */
                final Map<String, String> params = new HashMap<String, String>();
                // App key, secret and this device's id authenticate the app itself; no user token
                // is set on this HiSDKInfo.
                params.put("appKey", "YOUR_APP_KEY");
                params.put("appSecret", "YOUR_APP_SECRET");
                params.put("deviceId", DeviceConfig.getDeviceId(ForgetActivity.this));

                HiSDKInfo hiSDKInfo = new HiSDKInfo();
                hiSDKInfo.setDomainName(MyApplication.domain);
                //app认证
                HiCloudAccountService accountService = HiCloudServiceFactory.getHiCloudAccountService(hiSDKInfo);
                AppCodeSSO appCodeSSO = accountService.appAuthSSO(params);
                Log.e("WWW", "AppCodeSSO---getReply>>>"+appCodeSSO.getReply());
                Log.e("WWW", "AppCodeSSO---getCode>>>"+appCodeSSO.getCode());
                // The returned code is stored whatever the reply, since findPassswordCode and the
                // signon below both send it.
                MyApplication.appAuthSSOCode=appCodeSSO.getCode();
                // Reply 2 carries a token directly. Any other reply falls through to a signon with
                // the app code and an empty loginName. Its token is kept only if the result is
                // non-null and its reply is not 1; otherwise the error code, or an empty string,
                // is logged and tokenSSO keeps its earlier value.
                if (appCodeSSO.getReply() == 2){
                    MyApplication.tokenSSO=appCodeSSO.getToken();
                    Log.e("WWW", "AppCodeSSO---getReply>>>"+appCodeSSO.getReply());
                }else{
                    /*根据sso返回的Code，获取第三方应用用户登录信息*/
                    final Map<String, String> ssoAuthMap = new HashMap<String, String>();
                    ssoAuthMap.put("appCode", MyApplication.appAuthSSOCode);
                    ssoAuthMap.put("loginName", "");
                    ssoAuthMap.put("deviceId", DeviceConfig.getDeviceId(ForgetActivity.this));
                    SignonReplyInfo userInfo=accountService.signon(ssoAuthMap);
                    if (userInfo == null || userInfo.getReply() == 1) {
                        Log.e("WWW", "signon error:" + (userInfo == null || userInfo.getError() == null ? "" : userInfo.getError().getErrorCode()));
                    }else{
                        MyApplication.tokenSSO=userInfo.getToken();
                    }
                }

            }
        }).start();
    }

    /**
     *   找回密码
     */
    public void findPassswordByCode(final String newPwd, final String checkCode){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // newPwd and checkCode are final so the anonymous Runnable can capture them.
                // Phone, the new password and the code form the request, and the token comes from
                // appAuthSSO.
                final Map<String, String> params = new HashMap<String, String>();
                params.put("loginName", phone);
                params.put("newPwd", newPwd);
                params.put("checkCode", checkCode);
                HiSDKInfo info=new HiSDKInfo();
                // Unlike the other two requests, this one uses a fixed domain name instead of
                // MyApplication.domain.
                info.setDomainName("bas.wg.hismarttv.com");
                info.setToken(MyApplication.tokenSSO);
                HiCloudAccountService accountService = HiCloudServiceFactory.getHiCloudAccountService(info);
                ReplyInfo replyInfo =accountService.findPassswordByCode(params);
                Log.e("WWW", "SignonReplyInfo>>>>>"+replyInfo.getReply());
                // Reply 0 posts message 3, which saves the credentials and closes the screen;
                // anything else posts 4 and leaves the form for another try.
                if (replyInfo.getReply()==0){
                    handler.sendEmptyMessage(3);
                }else {
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }
}
