/*
 * Handles the Cordova action openBlueDoor by asking an OpenDoorManager to open each key from a
 * comma-separated list on behalf of one numeric user id. execute splits the first argument into
 * the blueDoorKeys field before openBlueDoor reads that field, so the two must run in that order.
 * Each key gets its own request, and a shared pending counter decides whether the caller hears
 * success or an error.
 */
package com.dravovel.qdphonedoor;

import android.util.Log;

import com.welvetec.provider.opendoor.OpenDoorManager;
import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.provider.opendoor.bundle.OpenDoorBundle;
import com.welvetec.provider.opendoor.callback.IOpenDoorCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class QDPhoneDoor extends CordovaPlugin {

    /**
     * Recreated on every execute call, so stopScan acts on the manager made by the latest call.
     */
    private OpenDoorManager mOpenDoorManager;
    private String macCode;
    private String userCode;
    private String[] blueDoorKeys;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        mOpenDoorManager = new OpenDoorManager(cordova.getActivity().getApplicationContext());

        if (action.equals("openBlueDoor")) {
            Log.e("args", "args: "+args.toString() );
            macCode = args.getString(0);
            // Example: "A1,B2" gives the two keys "A1" and "B2"; a string without a comma gives a
            // single key.
            blueDoorKeys = macCode.split(",");
            userCode = args.getString(1);

            openBlueDoor(macCode, userCode, callbackContext);

            return true;
        }

        return false;
    }

    private void openBlueDoor(String macCode,String userCode, final CallbackContext callbackContext) {

        // An empty first argument is rejected here with an error instead of sending a request for
        // an empty key.
        if (macCode != null && macCode.length() > 0) {
            Log.e("QDBlurDoor", "openBlueDoor: "+macCode );
            List<OpenDoorBundle> bundles = new ArrayList<>();

            for (String key : blueDoorKeys) {
                Log.e("key", "openBlueDoor: "+key );
                // Long.parseLong runs on the first pass, so a non-numeric user code throws
                // NumberFormatException before any request is sent.
                OpenDoorBundle bundle = new OpenDoorBundle.OpenDoorBundleBuilder()
                        .setAppUserId(Long.parseLong(userCode))
                        .addDeviceBundle(key, -100, 5000, null)
                        .build();

                bundles.add(bundle);
            }

            // the first door that opens answers; a failure only once every door has failed
            final int[] pending = {bundles.size()};
            // Example with two keys: pending starts at 2, a failure on the first leaves 1, and a
            // failure on the second reaches 0 and reports that second error message.
            for (OpenDoorBundle bundle:bundles) {
                mOpenDoorManager.openDoor(bundle, new IOpenDoorCallback() {
                    @Override
                    public void onOpenDoorResult(String macAddress, QDAccessResult qdAccessResult) {

                        Log.e("mac", "onOpenDoorResult: "+macAddress );
                        Log.e("result", "onOpenDoorResult: "+qdAccessResult.getErrMsg() );
                        // Scanning is stopped on every result, whether it succeeded or failed.
                        stopScan();
                        if (qdAccessResult.isSuccess()) {
                            // Success returns the whole comma-joined key string that was passed
                            // in, not the macAddress of the door that answered.
                            callbackContext.success(macCode);
                        }else if (--pending[0] == 0) {
                            callbackContext.error(qdAccessResult.getErrMsg());
                        }
                    }
                });
            }

        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    public  void stopScan() {
        mOpenDoorManager.stopScan();
    }
}
