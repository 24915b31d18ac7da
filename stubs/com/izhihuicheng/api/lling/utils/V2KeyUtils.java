/* LLing door SDK (no registry serves it): a decoded V2 key is a JSON object with these fields. */
package com.izhihuicheng.api.lling.utils;

public class V2KeyUtils {
    public static boolean isValidKey(String decoded) {
        return KeyUtils.holds(decoded, "SN", "wifiPassword", "effecDate", "regcode");
    }
}
