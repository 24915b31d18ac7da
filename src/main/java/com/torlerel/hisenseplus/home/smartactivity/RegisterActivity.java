/*
 * Drives phone-number registration: the number arrives in the launching intent and is shown
 * read-only, the user requests an SMS code, types it, and submits a password. Each network step
 * (send code, check code, register) runs on its own new thread through the HiCloud account
 * service. Results come back to the main thread either as a numbered message to the shared handler
 * or through runOnUiThread. Tapping the send button starts a 60-second countdown, and the
 * countdown's onStart callback is what issues the SMS request. A successful registration opens
 * LoginActivity with the same phone and closes this screen.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;

import java.util.HashMap;

/*
 * 用户注册页面
 */
public class  RegisterActivity extends AppCompatActivity {

    EditText loginNameEdt;

    EditText passwordEdt;

    EditText checksumEdt;

    TextView sendMobileAuthCodeBtn;

    TextView registerBtn;

    ImageView exit_iv;

    String phone;

    private CountDownSmsUtil countDown;


    /**
     * Receives result codes from the worker threads: 1 and 2 mean the SMS code was sent or failed,
     * 3 and 4 mean registration succeeded or failed. Built during field initialisation on the main
     * thread, so its callbacks run there and may show toasts or start activities.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    Toast.makeText(RegisterActivity.this,"已发送短信",Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(RegisterActivity.this,"发送短信失败",Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(RegisterActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
                    // The phone is forwarded so LoginActivity receives the number that was just
                    // registered.
                    Intent intent=new Intent(RegisterActivity.this,LoginActivity.class);
                    intent.putExtra("phone",phone);
                    startActivity(intent);
                    finish();
                    break;
                case 4:
                    Toast.makeText(RegisterActivity.this,"注册失败",Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_register);

        // If the extra is absent, phone is null and the field below shows the text "null", because
        // string concatenation turns null into that word.
        phone=getIntent().getStringExtra("phone");

        loginNameEdt = findViewById(R.id.loginNameEdt);
        passwordEdt = findViewById(R.id.passwordEdt);
        checksumEdt = findViewById(R.id.checksumEdt);
        sendMobileAuthCodeBtn = findViewById(R.id.sendMobileAuthCodeBtn);
        registerBtn = findViewById(R.id.registerBtn);
        exit_iv = findViewById(R.id.exit_iv);

        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginNameEdt.setText(""+phone);

        // The field is disabled because the SMS request reads the number from this field, while
        // registration uses phone. Keeping it uneditable keeps both requests on the same number.
        loginNameEdt.setEnabled(false);

        sendMobileAuthCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Sends no request directly; the listener attached to countDown further down calls
               // sendMobileAuthCode from its onStart.
               countDown.start();
            }
        });


        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: empty password, then a
                // length outside 6 to 10, then an empty code. For example, 5 or 11 characters are
                // rejected, while 6 or 10 pass.
                final String password=passwordEdt.getText().toString();

                if (TextUtils.isEmpty(password)){
                    Toast.makeText(RegisterActivity.this,"密码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (password.length()<6||password.length()>10){
                    Toast.makeText(RegisterActivity.this,"密码的长度必须为6至10位",Toast.LENGTH_SHORT).show();
                    return;
                }



                // The code is only required to be non-empty here; a failed server check does not
                // block registration.
                if (TextUtils.isEmpty(checksumEdt.getText().toString())){
                    Toast.makeText(RegisterActivity.this,"验证码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }

                register(password);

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
            public void afterTextChanged(Editable s) {
                // The server check fires only when the text is exactly 4 characters. Typing a
                // fifth character does not recheck, but deleting back to 4 triggers another check.
                if (s.toString().length()==4){
                    checkMobileAuthCode();
                }
            }
        });
        // Created after the send listener is attached, which is harmless because no click can be
        // handled before onCreate returns.
        countDown = new CountDownSmsUtil(this,sendMobileAuthCodeBtn,"%s秒",60);
        countDown.setCountdownListener(new CountDownSmsUtil.CountdownListener() {
            @Override
            public void onStart() {
                sendMobileAuthCode();
            }

            @Override
            public void onFinish() {
                Log.e("WWW","结束");
            }

            @Override
            public void onUpdate(int totalSecond) {
                Log.i("WWW",""+totalSecond);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown's work when the screen is destroyed, so it does not keep running
        // after the activity is gone.
        if(countDown!=null){
            countDown.onDestroy();
        }
    }

    /**
     * The phone is sent as both loginName and mobilePhone, with an empty email and registType "1".
     * A reply of 0 is treated as success and posts message 3; any other reply posts 4.
     */
    public void register(final String password) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                String loginName=phone;
                String deviceId=DeviceConfig.getDeviceId(RegisterActivity.this);
                HashMap<String, String> params = new HashMap<>();

                params.put("loginName",loginName);
                params.put("password",password);
                params.put("deviceId",deviceId);
                params.put("email","");
                params.put("registType","1");
                params.put("mobilePhone",phone);
                params.put("appCode",MyApplication.appAuthSSOCode);



                HiSDKInfo hiSDKInfo = new HiSDKInfo();
                hiSDKInfo.setDomainName(MyApplication.domain);

                // This is a blocking service call, which is why it runs off the main thread.
                SignonReplyInfo signonReplyInfo=HiCloudServiceFactory.getHiCloudAccountService(hiSDKInfo).register(params);
                Log.e("WWW","SignonReplyInfo>>>>>"+signonReplyInfo.getReply());

                if (signonReplyInfo.getReply()==0){
                    handler.sendEmptyMessage(3);
                }else {
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    /**
     * Called from the countdown's onStart. It reads the number from the read-only field on the
     * worker thread, and posts message 1 on reply 0, otherwise 2.
     */
    public void sendMobileAuthCode() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                HiSDKInfo hiSDKInfo = new HiSDKInfo();
                hiSDKInfo.setDomainName(MyApplication.domain);
                hiSDKInfo.setToken(MyApplication.tokenSSO);
                ReplyInfo replyInfo=HiCloudServiceFactory.getHiCloudAccountService(hiSDKInfo).sendMobileAuthCode(MyApplication.tokenSSO,loginNameEdt.getText().toString());
                Log.e("WWW","sendMobileAuthCode>>>>>"+replyInfo.getReply());

                if (replyInfo.getReply()==0){
                    handler.sendEmptyMessage(1);
                }else {
                    handler.sendEmptyMessage(2);
                }

            }
        }).start();
    }


    /**
     * Only a reply of 0 has an effect; a failed check shows nothing.
     */
    public void checkMobileAuthCode() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                HiSDKInfo hiSDKInfo = new HiSDKInfo();
                hiSDKInfo.setDomainName(MyApplication.domain);
                hiSDKInfo.setToken(MyApplication.tokenSSO);
                ReplyInfo replyInfo=HiCloudServiceFactory.getHiCloudAccountService(hiSDKInfo).checkMobileAuthCode(MyApplication.tokenSSO,loginNameEdt.getText().toString(),checksumEdt.getText().toString());
                Log.e("WWW","checkMobileAuthCode>>>>>"+replyInfo.getReply());

                if (replyInfo.getReply()==0){
                    // The view is changed on the UI thread because this code runs on a worker
                    // thread. Disabling the field locks the verified code against edits that would
                    // trigger another check.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checksumEdt.setEnabled(false);
                        }
                    });
                }


            }
        }).start();
    }
}
