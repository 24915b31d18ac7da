/*
 * Cordova plugin that opens a door over Bluetooth from a JSON argument string sent by the web
 * layer. execute stores the callback context and, for the "access" action, checks fine location
 * permission, parses the device list and hands the raw argument string to the Bluetooth operation
 * singleton with a 5000 timeout. The operation reports back through mListener, which matches the
 * returned MAC against the parsed list and resolves the stored callback with the device's name and
 * number, or rejects it with the failure message. Permission results only show toasts, so the web
 * side must call access again after granting.
 */
package com.telvozo.access;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.torlerel.hisenseplus.home.utils.JsonUtil;
import com.telvozo.access.interfaces.TelvozoBluetoothOperationListener;
import com.telvozo.access.utils.TelvozoBluetoothOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class Telvozo extends CordovaPlugin implements EasyPermissions.PermissionCallbacks {

    /**
     * Overwritten on every execute call, so a result from an earlier door attempt still in flight
     * is delivered to the latest caller's context.
     */
    public CallbackContext currentCallbackContext;


    String[] mPerms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private String btCode;
    private TelvozoBluetoothOperation mBluetoothOperation;
    /**
     * Filled from the deviceList array of the last access call's JSON; onSuccess reads it to name
     * the door that opened.
     */
    public List<TelvozoDeviceModel> deviceList = new ArrayList<TelvozoDeviceModel>();
    private static final int REQUSET_CODE = 100;

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        Log.e("WWW", "立林门禁进入");
        currentCallbackContext = callbackContext;
        // Any action other than "access" falls through to return true without resolving the
        // callback.
        if (action.equals("access")) {

            return access(args);

        }
        return true;
    }


    public boolean access(String btCodeArgs) {
        // the arguments carry the door-opening code, so they are not written to the log
        Log.e("WWW", "CordovaArgs received");
        mBluetoothOperation = TelvozoBluetoothOperation.getInstance(cordova.getActivity(), mListener);
        btCode = btCodeArgs;
        try {
            JSONObject jsonObject = new JSONObject(btCodeArgs);
            int result = ContextCompat.checkSelfPermission(cordova.getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            // Without fine location the request goes out with code 198 and access returns false,
            // so no door is opened on this call; onRequestPermissionResult only tells the user to
            // retry.
            if (result != PackageManager.PERMISSION_GRANTED) {
                cordova.requestPermission(this, 198, Manifest.permission.ACCESS_FINE_LOCATION);
                return false;
            } else {
                // Parsed only when permission is already granted; a missing deviceList key throws
                // JSONException, which the catch below swallows.
                deviceList = JsonUtil.stringToList(jsonObject.getJSONArray("deviceList").toString(), TelvozoDeviceModel.class);
            }
            // Only enables an adapter that exists and is off; enable() returns before the radio is
            // on, so openDoor below may start first.
            if (blueadapter != null && !blueadapter.isEnabled()) {
                blueadapter.enable();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a JSON parse failure, in which case deviceList keeps its earlier
        // contents.
        mBluetoothOperation.openDoor(btCode, 5000);
        return true;
    }


    private void checkPermison() {
        if (EasyPermissions.hasPermissions(cordova.getActivity(), mPerms)) {
            mBluetoothOperation.openDoor(btCode, 5000);
        } else {
            EasyPermissions.requestPermissions(cordova.getActivity(), "申请权限", 333, mPerms);
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only request code 333, the one checkPermison uses, retries opening with the stored code.
        if (requestCode == 333) {
            Toast.makeText(cordova.getActivity(), "已获取权限", Toast.LENGTH_SHORT).show();
            mBluetoothOperation.openDoor(btCode, 5000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // Code 198 is the fine location request made in access; the toast is the only reaction,
        // and nothing is retried.
        switch (requestCode) {
            case 198:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(cordova.getActivity(), "权限开启成功,请重试", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(cordova.getActivity(), "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
                }
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }


    /**
     * Field initializers run at construction, so access can read this; it is null on a device
     * without Bluetooth.
     */
    BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();


    TelvozoBluetoothOperationListener mListener = new TelvozoBluetoothOperationListener() {
        @Override
        public void onSuccess(String mac) {
            JSONObject jsonObject = new JSONObject();
            try {
                for (TelvozoDeviceModel bleDevice : deviceList) {
                    // Substring match: the returned MAC only has to contain the device number. If
                    // several entries match, the last one's fields win; with no match or a null
                    // mac the success payload is an empty object.
                    if (mac != null && mac.contains(bleDevice.getDeviceNo())) {
                        jsonObject.put("deviceName", bleDevice.getDeviceName());
                        jsonObject.put("deviceId", bleDevice.getDeviceNo());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            currentCallbackContext.success(jsonObject);
            Log.e("WWW", "立林开门成功:" + mac + "###" + jsonObject.toString());
        }


        @Override
        public void onFailure(String code, String msg) {
            Log.e("WWW", "立林开门失败:" + msg + "==" + code);
            currentCallbackContext.error(msg);
        }

        @Override
        public void onSelect(ArrayList arrayList) {
            Toast.makeText(cordova.getActivity(), "设备数量 = " + arrayList.size(), Toast.LENGTH_SHORT).show();
        }
    };


}
