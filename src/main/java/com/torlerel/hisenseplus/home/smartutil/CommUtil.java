/*
 * Reads typed values from org.json objects without throwing, and turns a device state array into a
 * display string using status metadata. Each getter returns a fallback when the object is null,
 * the key is absent or the read fails: null for strings, -1 for int and long, false for boolean.
 * Message classes such as CommandRespMsg and ModuleStatusMsg rely on these fallbacks to fill their
 * fields.
 */
package com.torlerel.hisenseplus.home.smartutil;

import android.util.Log;

import com.zalmevik.smarthome.sdk.bean.wgapi.StatusMeta;
import com.zalmevik.smarthome.sdk.bean.wgapi.StatusParmMeta;

import java.util.List;

import org.json.JSONObject;

/**
 * 公用 Utils
 */
public class CommUtil {
    private static String TAG = "CommUtil";
    private static final boolean debug = false;

    public static String getString(JSONObject obj, String name) {
        String retValue = null;

        try {
            if (obj != null && obj.has(name)) {
                retValue = obj.getString(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public static int getInt(JSONObject obj, String name) {
        // A stored -1 and a missing or unreadable key both return -1, so callers cannot tell them
        // apart.
        int retValue = -1;

        try {
            if (obj != null && obj.has(name)) {
                retValue = obj.getInt(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public static boolean getBoolean(JSONObject obj, String name) {
        boolean retValue = false;

        try {
            if (obj != null && obj.has(name)) {
                retValue = obj.getBoolean(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public static long getLong(JSONObject obj, String name) {
        long retValue = -1;

        try {
            if (obj != null && obj.has(name)) {
                retValue = obj.getLong(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * 网关设备是否
     * @param deviceId
     * @return
     */
    public static boolean isGateWayDev(String deviceId) {
        // True only for an exact, case-sensitive match with "010"; null or any other string gives
        // false.
        return (deviceId != null && deviceId.equals("010"));
    }

    /**
     * wan guo api json 消息解析.
     * @param stateArray
     * @param meta
     * @return
     */
    public static String getMetaValue(int[] stateArray, StatusMeta meta) {
        String value = null;

        //1. get status meta value.
        if (meta != null && stateArray != null) {
            // The meta's status value is used as an index into stateArray; an index at or past the
            // array's length leaves metaVal at -1.
            int cmdValue = meta.getStatusValue();
            Log.d(TAG, "----getMetaValue--cmdValue:" + cmdValue);
            Log.d(TAG, "----getMetaValue--stateArray len:" + stateArray.length);

            int metaVal = -1;
            if (stateArray.length > cmdValue) {
                metaVal = stateArray[cmdValue];
            }

            // -1 doubles as the no-value marker, so a state entry that really holds -1 also
            // produces null.
            if (metaVal != -1) {
                int paraType = meta.getParamType();
                Log.d(TAG, "----getMetaValue--paraType:" + paraType);
                switch (paraType) {
                    case 1:
                    case 2:
                        // look up the parameter name matching the value
                        List<StatusParmMeta> statusParmMetas = meta.getStatusParmMetaList();
                        // Returns the name of the first entry whose value matches; if none
                        // matches, value stays null.
                        for (StatusParmMeta parmMeta : statusParmMetas) {
                            if (metaVal == parmMeta.getParmValue()) {
                                value = parmMeta.getParmName();
                                break;
                            }
                        }
                        break;
                    case 3:
                        // numeric value with unit
                        value = Integer.toString(metaVal) + meta.getUnitFlag();
                        break;
                    // Any other param type leaves value null.
                    default:
                        break;
                }
            }
        } else {
            Log.d(TAG, "----getMetaValue--stateArray is null");
        }

        return value;
    }
}
