/*
 * Drives the smart-home sign-in flow and then routes the user to the login, register, join-home or
 * device-list screen. gotoSmartHome picks one of two chains from whether a password is saved for
 * the phone: appAuth then signonReplyInfo, or appAuthSSO then validateUserName, which can loop
 * back into appAuth. Each network step runs on its own new thread and passes its outcome forward
 * through the instance fields context, phone and password and through static fields on
 * MyApplication (appAuthCode, appAuthSSOCode, tokenSSO, reply), so gotoSmartHome must run first to
 * set those fields. A successful sign-on posts to handler, which loads the home list and picks the
 * final screen.
 */
package com.torlerel.hisenseplus.home.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.base.MyApplication;
import com.torlerel.hisenseplus.home.smartactivity.DeviceListActivity;
import com.torlerel.hisenseplus.home.smartactivity.JoinHomeActivity;
import com.torlerel.hisenseplus.home.smartactivity.LoginActivity;
import com.torlerel.hisenseplus.home.smartactivity.RegisterActivity;
import com.torlerel.hisenseplus.home.smartmodel.HomeModel;
import com.torlerel.hisenseplus.home.smartwebapi.GetHomeListAPI;
import com.zalmevik.hitv.hicloud.bean.account.AppCodeReply;
import com.zalmevik.hitv.hicloud.bean.account.AppCodeSSO;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;

import hz.webapi.WebAPIListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能家居登录入口判断用户是否已登录
 */
public class SmartHomeUtil {
    /**
     * Set by gotoSmartHome and used by every worker thread to start activities, show toasts and
     * read the device id.
     */
    private Context context;
    private String phone;
    /**
     * Password saved for phone; an empty value sends gotoSmartHome down the SSO branch and makes
     * appAuth open LoginActivity instead of signing on.
     */
    private String password;
    /**
     * Single shared instance handed out by getSmartHome, so the fields above carry over from one
     * gotoSmartHome call to the next.
     */
    public static SmartHomeUtil smartHomeUtil;

    String[] mPerms = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,// 读写权限
            Manifest.permission.CALL_PHONE,// 打电话
            Manifest.permission.ACCESS_COARSE_LOCATION,// WIFI
            Manifest.permission.READ_PHONE_STATE,// 读取手机信息
            Manifest.permission.CAMERA,// 相机
            Manifest.permission.RECORD_AUDIO// 录制音频
    };

    /**
     * Creates the instance lazily on the first call; because handler is a field, the thread making
     * that first call is the one whose looper runs handleMessage.
     */
    public static SmartHomeUtil getSmartHome(){
        if(smartHomeUtil == null){
            smartHomeUtil = new SmartHomeUtil();
        }
        return smartHomeUtil;
    }

    public void gotoSmartHome(Context context, String phone) {
        this.context = context;
        this.phone = phone;
        // Preferences are opened per phone number, so each account keeps its own saved password; a
        // successful sign-on writes back to the same store.
        SharepreferenceUtil sp = new SharepreferenceUtil(this.context, this.phone);
        password = sp.getString("password");
        if (!TextUtils.isEmpty(password)) {// 密码不为空，已登录
            //已有密码直接请求signon接口
            appAuth();
        } else {
            //未登录，请求sso接口
            appAuthSSO();
        }
    }

    /**
     * Requests an app code with the app key and secret; on reply 0 with a non-null code it stores
     * the code in MyApplication.appAuthCode, then signs on with the saved password or, with none
     * saved, opens LoginActivity with the phone. Any other reply only logs the error name.
     */
    public void appAuth() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("appKey", "YOUR_APP_KEY");
                params.put("appSecret", "YOUR_APP_SECRET");

                HiSDKInfo info = new HiSDKInfo();
                info.setDomainName(MyApplication.domain);
                // 创建Service
                HiCloudAccountService service = HiCloudServiceFactory.getHiCloudAccountService(info);

                AppCodeReply appCodeReply = service.appAuth(params);
                if (appCodeReply.getReply() == 0 && appCodeReply.getCode() != null) {
                    Log.e("WWW", "AppCodeReply---getReply>>>" + appCodeReply.getReply());
                    //登录请求//根据signon返回的值  跳转到登录或者注册界面
                    MyApplication.appAuthCode = appCodeReply.getCode();
                    // Reached both from gotoSmartHome with a saved password and from
                    // validateUserName after SSO, where password is still empty, so the SSO route
                    // ends on the login screen here.
                    if (!TextUtils.isEmpty(password)) {
                        signonReplyInfo();
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("phone", phone);
                        context.startActivity(intent);
                    }
                } else {
                    String error = appCodeReply.getError().getErrorName();
                    Log.e("WWW", "AppCodeSSO---getError>>>" + error);
                }
            }
        }).start();
    }

    /**
     * Asks for an SSO app code with the device id added. Reply 2 only saves the returned token and
     * stops; any other reply signs on with that code and an empty login name, and a non-null
     * sign-on reply other than 1 saves the token and checks the phone through validateUserName.
     */
    public void appAuthSSO() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("appKey", "YOUR_APP_KEY");
                params.put("appSecret", "YOUR_APP_SECRET");
                params.put("deviceId", DeviceConfig.getDeviceId(context));

                HiSDKInfo info = new HiSDKInfo();
                info.setDomainName(MyApplication.domain);
                // 创建Service
                HiCloudAccountService service = HiCloudServiceFactory.getHiCloudAccountService(info);

                AppCodeSSO appCodeSSO = service.appAuthSSO(params);
                Log.e("WWW", "AppCodeSSO---getReply>>>" + appCodeSSO.getReply());
                // Stored before the reply is checked, so the reply 2 path also overwrites the SSO
                // code.
                MyApplication.appAuthSSOCode = appCodeSSO.getCode();
                if (appCodeSSO.getReply() == 2) {
                    MyApplication.tokenSSO = appCodeSSO.getToken();
                    Log.e("WWW", "AppCodeSSO---getReply>>>" + appCodeSSO.getReply());

                } else {
                    //SSO方式登录
                    Map<String, String> ssoAuthMap = new HashMap<>();
                    ssoAuthMap.put("appCode", MyApplication.appAuthSSOCode);
                    ssoAuthMap.put("loginName", "");
                    ssoAuthMap.put("deviceId", DeviceConfig.getDeviceId(context));

                    SignonReplyInfo replyInf = service.signon(ssoAuthMap);
                    //0:登录成功，1:登录错误
                    if (replyInf == null || replyInf.getReply() == 1) {
                        Log.e("WWW", "signon error:" + (replyInf == null || replyInf.getError() == null ? "" : replyInf.getError().getErrorCode()));
                    } else {
                        MyApplication.tokenSSO = replyInf.getToken();
                        //根据loginName  去验证用户是否存在
                        validateUserName();
                    }
                }
            }
        }).start();
    }

    /**
     * Signs on with phone, saved password, device id and the app code stored by appAuth, so it
     * must follow a successful appAuth. Reply 0 saves the reply globally, writes phone and
     * password back to preferences and sends 2 to handler to load homes; reply 1 with a missing
     * error or any other error code opens RegisterActivity, while the one checked code sends 1 for
     * a toast and reopens LoginActivity. A null reply or any other reply value does nothing.
     */
    public void signonReplyInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> params = new HashMap<>();
                params.put("loginName", phone);
                params.put("password", password);
                params.put("deviceId", DeviceConfig.getDeviceId(context));
                params.put("appCode", MyApplication.appAuthCode);

                final HiSDKInfo info = new HiSDKInfo();
                info.setDomainName(MyApplication.domain);
                // 创建Service
                HiCloudAccountService service = HiCloudServiceFactory.getHiCloudAccountService(info);

                final SignonReplyInfo signonReplyInfo = service.signon(params);
                //0:登录成功，1:登录错误
                if (signonReplyInfo != null && signonReplyInfo.getReply() == 0) {
                    MyApplication.reply = signonReplyInfo;
                    Log.e("WWW", "SignonReplyInfo---getLoginName>>>" + signonReplyInfo.getLoginName());
                    Log.e("WWW", "SignonReplyInfo---getSubscriberId>>>" + signonReplyInfo.getSubscriberId());

                    SharepreferenceUtil sp = new SharepreferenceUtil(context,phone);
                    sp.commitString("phone",phone);
                    sp.commitString("password",password);

                    // The home list request and its screen change go through handler so they run
                    // on the handler's looper rather than on this worker thread.
                    handler.sendEmptyMessage(2);
                } else if (signonReplyInfo != null && signonReplyInfo.getReply() == 1) {
                    if (signonReplyInfo.getError() == null || !signonReplyInfo.getError().getErrorCode().equals("202012")) {
                        //注册请求
                        Intent intent = new Intent(context, RegisterActivity.class);
                        intent.putExtra("phone", phone);
                        context.startActivity(intent);
                    } else {
                        handler.sendEmptyMessage(1);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("phone", phone);
                        context.startActivity(intent);
                    }
                }
            }
        }).start();
    }


    /**
     * Bound to the looper of the thread that constructs this object; what 1 shows a wrong-password
     * toast, what 2 starts getHomeList, and other values are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, "用户密码错误", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    getHomeList();
                    break;
            }
        }
    };

    /**
     * 输入用户名验证接口
     */
    public void validateUserName() {
        // With the SSO token attached, checks the phone number: reply 0 opens RegisterActivity,
        // any other reply goes back to appAuth, which with no saved password ends on
        // LoginActivity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("loginName", phone);//向用户统一查询接口确认手机号是否被注册

                HiSDKInfo info = new HiSDKInfo();
                info.setDomainName(MyApplication.domain);
                info.setToken(MyApplication.tokenSSO);
                //创建 Service
                HiCloudAccountService service = HiCloudServiceFactory.getHiCloudAccountService(info);

                ReplyInfo reply = service.validateUserName(params);

                Log.e("WWW", "validateUserName---getReply>>>" + reply.getReply());
                //用户不存在
                if (reply.getReply() == 0) {
                    //跳转注册界面
                    Intent intent = new Intent(context, RegisterActivity.class);
                    intent.putExtra("phone", phone);
                    context.startActivity(intent);
                } else {
                    //用户已存在
                    appAuth();
                }
            }
        }).start();
    }

    /**
     * Fires a GET through GetHomeListAPI; GetHomeListListener receives the result and chooses the
     * next screen.
     */
    public void getHomeList() {
        new GetHomeListAPI(context).doHttpGet(new GetHomeListListener());
    }

    /**
     * Reads response.resultCode from the JSON body and acts only on 0: an empty or null homeList
     * opens JoinHomeActivity with flag 101, any home opens DeviceListActivity with the phone.
     * Other result codes, malformed JSON and request failures only log.
     */
    private class GetHomeListListener implements WebAPIListener {

        @Override
        public void onSuccess(String result) {
            Log.e("WWW", "GetHomeList---onSuccess>>>"+result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject resObj = jsonObject.getJSONObject("response");
                int resultCode = resObj.getInt("resultCode");
                List<HomeModel> homeModels = new ArrayList<>();
                if (resultCode == 0) {
                    homeModels = JsonUtil.stringToList(resObj.getJSONArray("homeList").toString(), HomeModel.class);
                    if (homeModels == null || homeModels.size() <= 0) {
                        //跳转到添加家庭页面
                        Intent intent = new Intent(context, JoinHomeActivity.class);
                        intent.putExtra("flag", 101);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, DeviceListActivity.class);
                        intent.putExtra("phone", phone);
                        context.startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFail(int statusCode, String msg) {
            Log.e("WWW","GetHomeList---onFail>>>"+msg);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    }

}
