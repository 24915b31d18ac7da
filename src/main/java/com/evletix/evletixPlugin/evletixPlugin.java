/*
 * Bridges Cordova JavaScript calls to a Bluetooth door-opening SDK and a door-control QR
 * generator. execute dispatches on the action name. A door-open request stores its callback in a
 * static field, checks fine-location permission, then passes the comma-split keys to the SDK
 * handler. The handler's listener later resolves that stored callback with the device serial or an
 * error. A QR request keeps its callback in an instance field and resolves it at once with the
 * generated string.
 */
package com.evletix.evletixPlugin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.izhihuicheng.api.lling.LLingOpenDoorConfig;
import com.izhihuicheng.api.lling.LLingOpenDoorHandler;
import com.izhihuicheng.api.lling.LLingOpenDoorStateListener;
import com.izhihuicheng.api.lling.ScanDeviceStateListener;

import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class evletixPlugin extends CordovaPlugin {
    private static final int REQUSET_CODE = 100;
    private static boolean RESULT = false;
    private static  final int SCAN_TIME = 2000;
    private static final  int BLE_SCAN=10;
    public CallbackContext qrCodeCallbackContext;
    /**
     * Static so callFaild and the listener can reach it. Each door-open request overwrites it, so
     * an SDK result still pending from an earlier request goes to the newest caller.
     */
    public static CallbackContext currentCallbackContext;
    String[] mPerms = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // A missing argument index makes args.getString throw JSONException out of execute; every
        // path, unknown actions included, returns true.
        if (action.equals("btOpenDoorMethod")) {
            evletixPlugin.currentCallbackContext = callbackContext;
            Log.e("LLing", "btOpenDoorMethod :" + args.length());
            // A false return when permission is missing is ignored here, leaving the callback
            // pending.
            btOpenDoorMethod(args.getString(0));
        } else if (action.equals("getQrCode")) {
            this.qrCodeCallbackContext = callbackContext;
            return getQrCode(args.getString(0),args.getString(1));
        }
        return true;
    }
    private boolean getQrCode(String id,String keyList) {
        com.ralrelia.qr.handler.QRUtils.loadConfig(cordova.getActivity().getApplicationContext());
        // split drops trailing empty strings, so "k1,k2," gives two keys, while an empty list
        // gives one empty key.
        String[] keys = keyList.split(",");

        Log.e("LLing", "getQrCode2 :" + id);
        String qrcode = com.ralrelia.qr.handler.QRUtils.createDoorControlQR(cordova.getActivity().getApplicationContext(),
                id, Arrays.asList(keys), 3, 5, 0, "123456AA");
        Log.e("WWW", "getQrCode: " + qrcode);
        // The QR string is built synchronously, so this callback is resolved before execute
        // returns.
        qrCodeCallbackContext.success(qrcode);

        return true;
    }


    /**
     * The return value only tells whether the SDK open was started; the door result arrives later
     * through listener.
     */
    public boolean btOpenDoorMethod(String keyList) {

        int locationPermission = ContextCompat.checkSelfPermission(cordova.getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {

            // 198 is the request code checked in onRequestPermissionResult
            ActivityCompat.requestPermissions(cordova.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 198);
            // The permission result only shows a toast and does not resume this open, so
            // JavaScript must call again.
            return false;
        }


        String[] keys = keyList.split(",");
        for (int i=0; i<keys.length; i++){
            Log.e("WWW" ,"keys["+i+"] length: " +keys[i].length());
        }
        LLingOpenDoorConfig config = new LLingOpenDoorConfig(1, keys);
        // Uses the SDK's shared handler on the application context; listener resolves
        // currentCallbackContext when the attempt ends.
        LLingOpenDoorHandler.getSingle(cordova.getActivity().getApplicationContext()).doOpenDoor(config, listener);

        return true;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // An empty grantResults, as from a cancelled prompt, takes the denied branch, which asks
        // the user to enable location in settings.
        if (requestCode == 198) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Tells the user the permission is now on and to retry.
                Toast.makeText(cordova.getActivity(), "权限开启成功,请重试", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(cordova.getActivity(), "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
            }
        }
    }
    public static void callFaild() {
        // Needs a prior door-open action, otherwise currentCallbackContext is still null; the
        // message says the user denied Bluetooth permission.
        currentCallbackContext.error("用户禁止蓝牙权限");
    }

    /**
     * Only onOpenSuccess and onOpenFaild resolve the shared callback; the other three callbacks
     * just log progress.
     */
    private LLingOpenDoorStateListener listener = new LLingOpenDoorStateListener() {

        @Override
        public void onConnectting(String key, String sn, int openType) {
            Log.i("WWW", "开始连接!");
        }

        @Override
        public void onRunning() {
            Log.i("WWW", "onRunning");
        }

        @Override
        public void onFoundDevice(String key, String sn, int openType) {
            Log.i("WWW", "找到可用的设备!");
        }

        @Override
        public void onOpenSuccess(String key, String sn, int openType) {

            // The deviceId JSON is only logged; the JavaScript caller receives the bare serial
            // string.
            JSONObject object_callback = new JSONObject();
            try {
                object_callback.put("deviceId", sn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            currentCallbackContext.success(sn);
            Log.e("LLing", "callbackJson ："+object_callback.toString());
            Log.e("LLing", "开门结束：" + System.currentTimeMillis() + " sn:" + sn + " openType" + openType);
        }

        @Override
        public void onOpenFaild(int errCode, int openType, String key, String sn, String detail) {
            Log.e("WWW", "开门失败：" + System.currentTimeMillis() + " sn:" + sn + " openType:" + openType + " errCode: " + errCode);
            // Codes 2 to 5 each send an error, all but not-found with the serial appended; any
            // other code reaches default and resolves nothing.
            switch (errCode) {
                case RS_OD_FAILD:
                    Log.e("WWW", "开门失败!");
                    currentCallbackContext.error("开门失败" + sn);
                    break;
                case RS_OD_ERROR:
                    Log.e("WWW", "开门异常!");
                    currentCallbackContext.error("开门异常" + sn);
                    break;
                case RS_CONN_ERROR:

                    Log.e("WWW", "设备连接失败!");
                    currentCallbackContext.error("设备连接失败" + sn);
                    break;
                case RS_CONN_NOFOUND:
                    Log.e("WWW", "设备未找到!");
                    currentCallbackContext.error("设备未找到");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Compile-time constants, so the listener can use them as case labels against errCode.
     */
    private static final int RS_OD_SUCCESS = 1;//00000001;
    private static final int RS_OD_FAILD = 2;//00000010;
    private static final int RS_OD_ERROR = 3;//00000011;
    private static final int RS_CONN_ERROR = 4;//00000100;
    private static final int RS_CONN_NOFOUND = 5;//00000101;


    /*此段代码作用是重写开门分扫描监听接口,监听扫描结果*/
    private ScanDeviceStateListener mScanDeviceStateListener = new ScanDeviceStateListener() {

        @Override
        public void onFoundDevice(String key, String deviceCode, int signal, int scanType) {
            Log.i ("WWW", "发现设备:  设备串码:" + deviceCode+" 信号强度:" + signal+" 扫描类型:" + scanType);
            // Stops scanning at the first reported device instead of waiting for the scan to
            // complete.
            LLingOpenDoorHandler.getSingle(cordova.getActivity().getApplicationContext()).stopScan();
        }

        @Override
        public void onScanFaild(int errCode, int scanType,String key, String deviceCode, String detail) {
            Log.i ("WWW", "扫描失败:  错误码:" + errCode + " 扫描类型:" + scanType + " 设备串码:" + deviceCode+" 失败原因:" + detail);
            // A failed scan is stopped too; onScanComplete only logs.
            LLingOpenDoorHandler.getSingle(cordova.getActivity().getApplicationContext()).stopScan();
        }

        @Override
        public void onScanComplete(int scanType) {
            Log.i ("WWW", "扫描完成: "+ scanType);
        }
    };
    }
