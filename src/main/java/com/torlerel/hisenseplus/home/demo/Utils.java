package com.torlerel.hisenseplus.home.demo;

import android.content.Context;

public class Utils {

    /** The phone's Wi-Fi IPv4 address, as HisMainManager works it out (UtilsAppInfo initialised first). */
    public static String getLocalIP(Context context) {
        return HisMainManager.getInstance().getLocalIP();
    }
}
