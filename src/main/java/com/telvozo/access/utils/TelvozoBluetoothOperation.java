/*
 * Opens a door over Bluetooth from a JSON argument. openDoor reads a mobile number and the device
 * names from the argument. It hands them, with a timeout in whole seconds, to
 * BluetoothAccess.openGates. accessListener turns the results into the listener's onSuccess,
 * onSelect or onFailure. Each failure carries a code and its message from MESSAGES. One static
 * instance holds the latest Context and listener, and the callbacks read the field when they fire.
 * So a later getInstance call also redirects the results of an open already under way.
 */
package com.telvozo.access.utils;

import android.content.Context;

import com.telvozo.access.ble.BluetoothAccess;
import com.telvozo.access.entity.TelvozoGateInfo;
import com.telvozo.access.interfaces.TelvozoBluetoothAccessListener;
import com.telvozo.access.interfaces.TelvozoBluetoothOperationListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件开门：参数 {"mobile": 用户手机号, "deviceList": [{"deviceNo", "deviceName"}]}，
 * 扫描名称在 deviceList 中的门禁，只找到一个时开门
 */
public class TelvozoBluetoothOperation {
    /**
     * A code that is not a key here reaches the listener with a null message.
     */
    private static final Map<String, String> MESSAGES = new HashMap<>();
    private static TelvozoBluetoothOperation instance;
    private Context context;
    private TelvozoBluetoothOperationListener listener;

    static {
        MESSAGES.put("10001", "蓝牙未开启");
        MESSAGES.put("10002", "开门超时");
        MESSAGES.put("10003", "未搜索到门禁");
        MESSAGES.put("10005", "参数错误");
        MESSAGES.put("10006", "开门失败");
        MESSAGES.put("10008", "正在开门");
    }

    /**
     * 每次调用都换成给出的 Context 和回调
     */
    public static TelvozoBluetoothOperation getInstance(Context context, TelvozoBluetoothOperationListener listener) {
        if (instance == null) {
            instance = new TelvozoBluetoothOperation();
        }
        // The application context keeps the static instance from holding on to an Activity.
        instance.context = context.getApplicationContext();
        instance.listener = listener;
        return instance;
    }

    /**
     * @param timeout 超时（毫秒）
     */
    public void openDoor(String btCode, int timeout) {
        String mobile;
        List<String> deviceNames = new ArrayList<>();
        try {
            JSONObject args = new JSONObject(btCode);
            mobile = args.optString("mobile");
            // A missing deviceList, or one that is not an array, throws JSONException and is
            // reported as 10005. A missing mobile or deviceName becomes an empty string through
            // optString.
            JSONArray deviceList = args.getJSONArray("deviceList");
            for (int i = 0; i < deviceList.length(); i++) {
                deviceNames.add(deviceList.getJSONObject(i).optString("deviceName"));
            }
        } catch (JSONException e) {
            onFailure("10005");
            return;
        }
        // The timeout goes from milliseconds to whole seconds, at least 1: 2500 gives 2, and 500
        // gives 1.
        BluetoothAccess.getInstance(context).openGates(mobile, deviceNames, true, Math.max(1, timeout / 1000), accessListener);
    }

    /**
     * The listener must have been set through getInstance before any result arrives.
     */
    private void onFailure(String code) {
        listener.onFailure(code, MESSAGES.get(code));
    }

    private final TelvozoBluetoothAccessListener accessListener = new TelvozoBluetoothAccessListener() {
        @Override
        public void onSuccess(boolean isUnlock, List<TelvozoGateInfo> gates) {
            if (isUnlock) {
                // An unlock reports the MAC address of the first gate in the list.
                listener.onSuccess(gates.get(0).getMacAddress());
            } else {
                // No unlock: the gates go to the listener as a new list, so changes the listener
                // makes do not touch the list from BluetoothAccess.
                listener.onSelect(new ArrayList<>(gates));
            }
        }

        @Override
        public void onFailure(boolean isUnlock, String code) {
            // The isUnlock flag is dropped; the outer onFailure adds the message for the code.
            TelvozoBluetoothOperation.this.onFailure(code);
        }
    };
}
