package com.ralrelia.qr.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrelia.device.LLingDeviceFactory;
import com.ralrelia.device.model.LLingDevice;

import java.util.List;

/**
 * Door-control QR codes. The text is "id;serial numbers of the keys' doors;n1;n2;n3;code;count", where n1 to n3
 * and code are the caller's numbers as given, and count numbers the codes this phone has made (kept in the
 * config that {@link #loadConfig} loads), so that a door can tell a new code from a shown-again one.
 */
public class QRUtils {
    private static SharedPreferences config;

    public static void loadConfig(Context context) {
        config = context.getSharedPreferences("lling_qr", Context.MODE_PRIVATE);
    }

    public static String createDoorControlQR(Context context, String id, List<String> keys, int n1, int n2, int n3,
            String code) {
        StringBuilder sns = new StringBuilder();
        for (String key : keys) {
            LLingDevice device = LLingDeviceFactory.getInstance().createLLingDevice(key);
            if (device != null && device.getDevice() != null) {
                sns.append(sns.length() == 0 ? "" : ",").append(device.getDevice().getSn());
            }
        }
        int count = config.getInt("count", 0) + 1;
        config.edit().putInt("count", count).apply();
        return id + ";" + sns + ";" + n1 + ";" + n2 + ";" + n3 + ";" + code + ";" + count;
    }
}
