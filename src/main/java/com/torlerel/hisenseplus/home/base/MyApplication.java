package com.torlerel.hisenseplus.home.base;

import android.app.Application;

import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.demo.NetWorkManager;
import com.torlerel.hisenseplus.home.demo.UtilsAppInfo;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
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
        // analytics: the click events that the app's handlers track, with MyCordovaActivity's dynamic properties
        SAConfigOptions analytics = new SAConfigOptions(getString(R.string.analytics_server_url));
        analytics.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_CLICK);
        SensorsDataAPI.startWithConfigOptions(this, analytics);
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
