/*
 * Sorts the active network into three constants. isNetConnected and isWifiConnected both come from
 * getNetworkState, which reads ConnectivityManager's active network info. getOperatorName reads
 * the carrier name from TelephonyManager on its own.
 */
package com.torlerel.hisenseplus.home.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE. */
    public static int getNetworkState(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that is still connecting or is disconnected counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, counts as NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the name is an empty string.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static boolean isNetConnected(Context context) {
        return getNetworkState(context) != NETWORK_NONE;
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkState(context) == NETWORK_WIFI;
    }
}
