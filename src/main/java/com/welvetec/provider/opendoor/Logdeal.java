package com.welvetec.provider.opendoor;

import android.util.Log;

public class Logdeal {
    /**
     * One tag shared by every message; tags passed to D and E are prefixed to the message instead.
     */
    public static String TAG = "QC202&QC204";
    /**
     * Static and global, so switching it affects every caller in the process.
     */
    public static boolean OPEN  = true;

    /**
     *  The debug log of the sdk is turned on by default,
     *  so the one who use this sdk can turn off this switch by this way if they need.
     * @param isOPEN false, turn off the logD printing.
     */
    public static void setSwitch(boolean isOPEN){
        OPEN = isOPEN;
    }

    /**
     * Print debug log when the switch is on
     *
     */
    public static void D(String msg) {
        if (OPEN) Log.d(TAG, msg);
    }

    /**
     *  Print debug log with a tag when the switch is on
     *
     */
    public static void D(String tags, String msg) {
        if (OPEN) Log.d(TAG, tags + ":" + msg);
    }

    public static void D(String tags, String msg, Throwable error) {
        if (OPEN) Log.d(TAG, tags + ":" + msg, error);
    }

    /**
     * Error logs ignore OPEN and always print.
     */
    public static void E(String tags, String msg) {
        Log.e(TAG, tags + ":" + msg);
    }


    public static void E(String tags, String msg, Throwable error) {
        Log.e(TAG, tags + ":" + msg, error);
    }

}
