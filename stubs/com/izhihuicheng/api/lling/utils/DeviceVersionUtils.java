/*
 * LLing door SDK (no registry serves it): the door generation of a serial number. 9 characters is V2, 11 is V3;
 * a 13-character serial starts with its generation digit (4 or 5).
 */
package com.izhihuicheng.api.lling.utils;

public class DeviceVersionUtils {
    public static int getVersion(String sn) {
        switch (sn.length()) {
            case 9:
                return 2;
            case 11:
                return 3;
            case 13:
                return Character.digit(sn.charAt(0), 10);
            default:
                return -1;
        }
    }
}
