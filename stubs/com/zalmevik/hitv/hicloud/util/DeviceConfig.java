/* Stand-in for the account SDK's device id helper (see service/HiCloudAccountService). */
package com.zalmevik.hitv.hicloud.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceConfig {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "0" : id;
    }
}
