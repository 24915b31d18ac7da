/*
 * Static facade that forwards each call, with its arguments unchanged, to a helper singleton. The
 * helpers cover Bluetooth registration, door opening through two separate engines, release of
 * those engines, and QR code generation and parsing. The class holds no state of its own; each
 * Bluetooth call obtains its helper's shared instance with the given Context. The plain and "2"
 * open methods reach different singletons, so each must be paired with its matching destroy
 * method.
 */
package com.telvozo.access;

import android.content.Context;

import com.telvozo.access.ble.BluetoothAccess;
import com.telvozo.access.entity.TelvozoGateInfo;
import com.telvozo.access.entity.QRCodeInfo;
import com.telvozo.access.interfaces.TelvozoBluetoothAccessListener;
import com.telvozo.access.interfaces.TelvozoBtUnlockRegisterListener;
import com.telvozo.access.utils.BluetoothDoorOpener;
import com.telvozo.access.utils.BluetoothRegistrar;
import com.telvozo.access.utils.TelvozoQRCodeOperation;

import java.util.List;

public class TelvoZoAccess {

    public TelvoZoAccess() {}

    /**
     * The outcome arrives through the listener rather than a return value; timeout is passed
     * through as given, in whatever unit the registrar uses.
     */
    public static void bluetoothRegister(Context context, String bluePsw, String deviceId, int timeout, TelvozoBtUnlockRegisterListener listener) {
        BluetoothRegistrar.getInstance(context).register(bluePsw, deviceId, timeout, listener);
    }




    /**
     * Uses the BluetoothDoorOpener engine; only bluetoothOpenDoorDestroy releases it, not the "2"
     * variants.
     */
    public static void bluetoothOpenDoor(Context context, String blueAppMacPsw, TelvozoGateInfo gateInfo,int timeout, TelvozoBluetoothAccessListener listener) {
        BluetoothDoorOpener.getInstance(context).openGate(blueAppMacPsw, gateInfo, timeout, listener);
    }

    public static void bluetoothOpenDoor(Context context, String blueAppMacPsw, List<String> gateMac, boolean multi,int timeout,  TelvozoBluetoothAccessListener listener) {
        BluetoothDoorOpener.getInstance(context).openGates(blueAppMacPsw, gateMac, multi, timeout, listener);
    }

    /**
     * Same arguments as bluetoothOpenDoor but routed to BluetoothAccess, a separate singleton, so
     * release must go through bluetoothOpenDoorDestroy2.
     */
    public static void bluetoothOpenDoor2(Context context, String blueAppMacPsw, TelvozoGateInfo gateInfo, int timeout, TelvozoBluetoothAccessListener listener) {
        BluetoothAccess.getInstance(context).openGate(blueAppMacPsw, gateInfo, timeout, listener);
    }

    public static void bluetoothOpenDoor2(Context context, String blueAppMacPsw, List<String> gateMac, boolean multi,int timeout,  TelvozoBluetoothAccessListener listener) {
        BluetoothAccess.getInstance(context).openGates(blueAppMacPsw, gateMac,  multi, timeout, listener);
    }





    public static void bluetoothOpenDoorDestroy(Context context) {
        BluetoothDoorOpener.getInstance(context).release();
    }

    public static void bluetoothOpenDoorDestroy2(Context context) {
        BluetoothAccess.getInstance(context).release();
    }

    public static void bluetoothRegisterDestroy(Context context) {
        BluetoothRegistrar.getInstance(context).release();
    }


    /**
     * startDate and endDate are plain longs; their unit and epoch are decided by the helper.
     */
    public static String getQRCode(String doorId, long startDate, long endDate) {
        return TelvozoQRCodeOperation.getInstance().generateQRCode(doorId, startDate, endDate);
    }


    public static String getQRUTF8Code(String QR, long startDate, long endDate) {

        return TelvozoQRCodeOperation.getInstance().generateQRCodeUtf8(QR, startDate, endDate);
    }

    public static String getQRUTF8Code(String result) {
        return TelvozoQRCodeOperation.getInstance().generateQRCodeUtf8(result);
    }

    /**
     * Always parses with the helper's boolean flag set to true; callers of this facade cannot pass
     * false.
     */
    public static QRCodeInfo getQRCodeInfo(String QR) {
        return TelvozoQRCodeOperation.getInstance().getQRCodeInfo(QR, true);
    }
}
