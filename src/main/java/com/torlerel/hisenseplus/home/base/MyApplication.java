package com.torlerel.hisenseplus.home.base;

import android.app.Application;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.demo.NetWorkManager;
import com.torlerel.hisenseplus.home.demo.UtilsAppInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;

import org.xutils.x;

public class MyApplication extends Application {
    /** The account service's domain, from the setting account_domain */
    public static String domain;
    public static String appAuthCode;
    public static String appAuthSSOCode;
    public static String tokenSSO;
    /** The sign-on reply: its token goes with every smart-home request */
    public static SignonReplyInfo reply;
    public static String wifiId;
    public static String Barcode;

    @Override
    public void onCreate() {
        super.onCreate();
        domain = getString(R.string.account_domain);
        x.Ext.init(this);
        // the LAN protocol stack (HisMainManager) starts when WiFi connects and stops when it goes
        UtilsAppInfo.initAppInfo(this);
        NetWorkManager.getInstance().init(this);
    }

    @Override
    public void onTerminate() {
        NetWorkManager.getInstance().release();
        super.onTerminate();
    }
}
