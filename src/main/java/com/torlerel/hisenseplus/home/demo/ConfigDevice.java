/*
 * Shared constants for device setup: device type codes, intent extra keys, result message codes
 * and a check for accepted type strings.
 */
package com.torlerel.hisenseplus.home.demo;

public class ConfigDevice {
    public static final String ACTIVITY_NAME= "com.hismart.easylink.hiscontrol.deviceadd.MyDeviceHTMLActivity";
    public static final int DEV_TYPE_1_KT = 1;
    public static final int DEV_TYPE_2_BX = 2;

    public static final int DEV_TYPE_3_XYJ = 9;

    /**
     * isInArray checks only this array, so a type code added above is not accepted until its
     * string is added here.
     */
    public static final String[] DEV_TYPE_ARRAY_STRING = {"1", "2", "9",};


    public static final int DEVICE_CMD_CALLBACK = 110101;
    public static final String ITEM_FROM_SOFT_AP = "from_soft_ap";
    public static final String ITEM_DEVICE_CONNECT = "from_device_connect";
    public static final String ITEM_WIFIID = "wifiId";
    public static final String ITEM_WIFIID_UNUSEFUL = "wifiId_unuseful";

    public static final String ITEM_KID = "wgDeviceId";
    public static final int CONFIGUE_SUCCESS = 30005;
    public static final int CONFIGUE_ERROR = 30006;

    public static String WIFI_CHANGE = "WIFI_CHANGE";


    /**
     * Compares case-insensitively, so "9" gives true and "3" gives false; a null str throws
     * NullPointerException on the first comparison.
     */
    public static boolean isInArray(String str) {
        for (int i=0; i<DEV_TYPE_ARRAY_STRING.length; i++) {
            if (str.equalsIgnoreCase(DEV_TYPE_ARRAY_STRING[i])) {
                return true;
            }
        }
        return false;
    }


}
