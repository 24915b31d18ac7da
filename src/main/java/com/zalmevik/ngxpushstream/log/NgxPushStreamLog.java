/*
 * Static wrappers over android.util.Log that write under the caller's label. Each level is gated
 * on whether the fixed HiMsg tag is loggable. The empty-string prefix turns a null message into
 * "null".
 */
package com.zalmevik.ngxpushstream.log;

import android.util.Log;

public class NgxPushStreamLog {
	private static final String TAG = "HiMsg";

	public static void w(String label, String msg) {
		if (Log.isLoggable(TAG, Log.WARN)) {
			Log.w(label, "" + msg);
		}
	}

	public static void d(String label, String msg) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(label, "" + msg);
		}
	}

	public static void i(String label, String msg) {
		if (Log.isLoggable(TAG, Log.INFO)) {
			Log.i(label, "" + msg);
		}
	}

	public static void e(String label, String msg) {
		if (Log.isLoggable(TAG, Log.ERROR)) {
			Log.e(label, "" + msg);
		}
	}
}
