/*
 * Sends debug lines to Android's Log, but only while the debug switch is on; setDebug changes it
 * at runtime.
 */
package com.welvetec.opendoor.log;

import android.util.Log;

public class SdkLog {
    private static volatile boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }
}
