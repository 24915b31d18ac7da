/* LLing door SDK (no registry serves it): its log lines, under the tag "LLing". */
package com.izhihuicheng.api.lling.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LLing";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
