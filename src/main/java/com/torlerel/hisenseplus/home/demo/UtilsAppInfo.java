/*
 * Static holder for application-wide data: the application context, package name and version code,
 * plus a network flag that callers set. initAppInfo fills the values once; later calls are ignored
 * because appContext is then non-null. HisMainManager.getLocalIP reads the context stored here.
 */
package com.torlerel.hisenseplus.home.demo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 当前App信息
 */

public class UtilsAppInfo {
    private static final String TAG = "UtilsAppInfo";

    public static Context appContext;
    public static int appVersion;
    public static String appPackageName = "";
    /**
     * Changed only through setNetState; initAppInfo leaves it untouched.
     */
    public static boolean netState;


    public static boolean isNetState() {
        return netState;
    }

    public static void setNetState(boolean netState) {
        UtilsAppInfo.netState = netState;
    }


    public static Context getAppContext() {
        return appContext;
    }


    /**
     * 获取保存的APP版本号
     */
    public static int getAppVersion() {
        return appVersion;
    }


    /**
     * 获取包名称
     */
    public static String getAppPackageName() {
        return appPackageName;
    }


    /**
     * App信息初始化
     */
    public static void initAppInfo(Context app) {
        if (appContext == null) {
            // The application context is stored so a static reference does not keep an activity
            // alive.
            appContext = app.getApplicationContext();

            appPackageName = appContext.getPackageName();
            // If the package lookup fails, the version stays 0 and is still saved.
            int tmp = 0;
            PackageManager manager = appContext.getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(appPackageName, 0);
                tmp = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "***getVersionName   failed***");
            }
            appVersion = tmp;
            Log.i(TAG, "appPackageName:" + appPackageName + "   appVersion:" + appVersion);
        }
    }

}
