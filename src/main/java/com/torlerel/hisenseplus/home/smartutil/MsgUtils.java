/*
 * Small helpers for message display: splitting a combined id string on "*", formatting a
 * millisecond timestamp, and mapping action and online codes to simple results.
 */
package com.torlerel.hisenseplus.home.smartutil;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息展示状态工具
 */
public class MsgUtils {
    /**
     * 获得wifiId
     */
 public static String getWifiId(String str){
     // Example: "abc*01" gives "abc" here and "01" from getDeviceId; a string without "*" returns
     // itself.
     String[] strings  = str.split("\\*");
     if(strings != null && strings.length > 0){
         return strings[0];
     }else {
         return "";
     }
 }

    /**
     *以“-”开头为多控开关
     */
public static boolean isMultiControl(String str){

    if(str != null && str.length() > 0){
        return str.startsWith("-");
    }else
    {
        return false;
    }
}
/*
*日期转换方法
* */
public static String getDate(String time){
    // time must be epoch milliseconds as a decimal string, otherwise parseLong throws; the result
    // uses the device's default time zone.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    Date date = new Date(Long.parseLong(time));
    return formatter.format(date);
}


    /**
     * 获得DeviceId
     */
    public static String getDeviceId(String str){
        String[] strings  = str.split("\\*");
        // String.split drops trailing empty parts, so "abc*" yields one part and this returns an
        // empty string.
        if(strings != null && strings.length > 1){
            return strings[1];
        }else {
            return "";
        }
    }


    /**
     * 是否为第三方告警消息
     */
    public static boolean isThirdDeviceMsg(String action) {
        if (TextUtils.equals(ActionData.ACTION_OTHERDEV_WARNING_MSG, action)) {
            return true;
        } else {
            return false;
        }
    }
    public static String changeOnlineInfo(int onlinestatus)
    {
        if(onlinestatus==1)
            return "online";
        else
            return "offline";

    }
}
