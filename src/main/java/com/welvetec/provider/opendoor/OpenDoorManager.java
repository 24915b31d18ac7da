/*
 * Entry point of a door-unlock SDK that runs either a BLE or a Wi-Fi task, plus a BLE device scan.
 * openDoor picks the transport from the API level and the BLE feature flag. Each path builds a
 * fresh BitFlags and callback adapter and shares them with the device filter, handler and task, so
 * nothing carries over between calls. Scanning works two ways: the caller passes its own callback,
 * or startScan(int) fills a list that getScanResults copies. mSyncScanState keeps that
 * list-filling scan to one run at a time.
 */
package com.welvetec.provider.opendoor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.welvetec.opendoor.core.params.TaskParams;
import com.welvetec.opendoor.log.SdkLog;
import com.welvetec.opendoor.task.BleTask;
import com.welvetec.opendoor.task.WifiTask;
import com.welvetec.provider.component.BleAdvertiser;
import com.welvetec.provider.component.BleConnector;
import com.welvetec.provider.component.DeviceFilter;
import com.welvetec.provider.component.StandaloneCardHandler;
import com.welvetec.provider.component.UnlockHandler;
import com.welvetec.provider.component.WifiConnector;
import com.welvetec.provider.opendoor.bean.BitFlags;
import com.welvetec.provider.opendoor.bean.DeviceConstants;
import com.welvetec.provider.opendoor.bean.QDevice;
import com.welvetec.provider.opendoor.bean.ScanResult;
import com.welvetec.provider.opendoor.bundle.OpenDoorBundle;
import com.welvetec.provider.opendoor.bundle.StandaloneCardBundle;
import com.welvetec.provider.opendoor.callback.IOpenDoorCallback;
import com.welvetec.provider.opendoor.callback.IScanDeviceCallback;
import com.welvetec.provider.opendoor.callback.IStandaloneCardCallback;
import com.welvetec.provider.opendoor.callback.adapter.OpenDoorCallbackAdapter;
import com.welvetec.provider.opendoor.callback.adapter.StandaloneCardCallbackAdapter;
import com.welvetec.provider.opendoor.scan.BleScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class OpenDoorManager {

    private static final String TAG = "OpenDoorManager";

    private Context mContext;

    /**
     * Stays true from a successful startScan(int) until the scan reports it has finished. While it
     * is true, further startScan(int) calls do nothing.
     */
    private AtomicBoolean mSyncScanState = new AtomicBoolean(false);
    /**
     * Created on the first startScan(int) and cleared at the start of each later run, so it always
     * stays the same list object.
     */
    private List<ScanResult> mSyncScanResults;

    public OpenDoorManager(Context context) {
        mContext = context;
    }

    /**
     * Checks only the package manager's BLE feature flag, not whether Bluetooth is switched on.
     */
    private boolean supportBLE() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private boolean supportBLEAdvertiser() {
        // Returns null on devices without Bluetooth. The && chain keeps
        // isMultipleAdvertisementSupported from being called unless the adapter exists and the API
        // level is 21 or higher.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && mBluetoothAdapter.isMultipleAdvertisementSupported();
    }

    /**
     * Turn on or off log printing for debug.
     *
     * @param isOPEN FALSE will be shut down, TRUE will be turn on log printing.
     */
    public void debugLog(boolean isOPEN) {
        // Sets both this package's Logdeal switch and the core SDK's log flag, so one call
        // controls both loggers.
        Logdeal.setSwitch(isOPEN);
        SdkLog.setDebug(isOPEN);
    }

    /**
     * @return SDK Build Number, currently always null
     */
    public String getSDKBuildNo() {
        return null;
    }

    /**
     * @return SDK Version of Name, currently always null
     */
    public String getSDKVersion() {
        return null;
    }

    /**
     * Start scanning the bluetooth device equipment
     *
     * @param timeout It takes time to scan
     */
    public void startScan(int timeout) {
        // Only the call that flips the flag from false to true goes on. A repeat call during a
        // running scan keeps the current results and ignores the new timeout.
        if (mSyncScanState.compareAndSet(false, true)) {
            if (mSyncScanResults == null) {
                mSyncScanResults = new ArrayList<>();
            } else {
                mSyncScanResults.clear();
            }
            startScan(timeout, new IScanDeviceCallback() {
                @Override
                public void onScanResult(ScanResult scanResult) {
                    // indexOf relies on ScanResult.equals. A repeat sighting only updates the
                    // stored entry's rssi and keeps its place in the list.
                    int index = mSyncScanResults.indexOf(scanResult);
                    if (index != -1) {
                        mSyncScanResults.get(index).rssi = scanResult.rssi;
                    } else {
                        mSyncScanResults.add(scanResult);
                    }
                }

                @Override
                public void onScanFinish() {
                    // If onScanFinish never arrives, the flag stays true and every later
                    // startScan(int) is ignored.
                    mSyncScanState.set(false);
                }
            });
        }
    }

    /**
     * Scan the results.
     *
     * @return Scan the results
     */
    public List<ScanResult> getScanResults() {
        // Empty until startScan(int) has run once, since the list is created there. Returns a
        // snapshot; later results do not appear in it.
        return mSyncScanResults == null ? new ArrayList<ScanResult>() : new ArrayList<>(mSyncScanResults);
    }

    /**
     * Start scanning the Bluetooth devices to see receive the results from the callback
     *
     * @param timeout          Scanning time
     * @param scanDeviceCallback Scanning the callback
     */
    public void startScan(int timeout, IScanDeviceCallback scanDeviceCallback) {
        // Goes through BleScanner.getInstance(). The wrapper drops null results and accepts a null
        // caller callback, in which case the scan runs with no one told of its results.
        BleScanner.getInstance().startScan(mContext, timeout, new BleScanner.ScanCallback() {
            @Override
            public void onScanResult(ScanResult scanResult) {
                if (scanDeviceCallback != null && scanResult != null) scanDeviceCallback.onScanResult(scanResult);
            }

            @Override
            public void onScanFinish() {
                if (scanDeviceCallback != null) scanDeviceCallback.onScanFinish();
            }
        });
    }

    /**
     * Stop scanning bluetooth devices if scanning
     */
    public void stopScan() {
        // Uses the same BleScanner.getInstance() as both startScan overloads.
        BleScanner.getInstance().stopScan();
    }


    /**
     * Open the door/Unlock/Unlock...
     *
     * @param openDoorBundle   Open the pass parameters
     * @param openDoorCallback Open the callback
     */
    public void openDoor(OpenDoorBundle openDoorBundle, IOpenDoorCallback openDoorCallback) {

        // SDK_INT greater than 17 means API 18 or higher, which matches the @RequiresApi on
        // bleOpenDoor. For example, an API 17 phone that has BLE hardware still takes the Wi-Fi
        // path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                supportBLE()) {
            bleOpenDoor(openDoorBundle, openDoorCallback);
        } else {
            wifiOpenDoor(openDoorBundle, openDoorCallback);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void bleOpenDoor(OpenDoorBundle openDoorBundle, IOpenDoorCallback openDoorCallback) {
        List<QDevice> doorLists = openDoorBundle.getOpenDoorDeviceInfo();
        Logdeal.D(TAG, "bleOpenDoor...OpenDoorBundle:" + openDoorBundle);

        BitFlags bitFlags = new BitFlags();
        // Passes 1 to both the adapter and UnlockHandler, where wifiOpenDoor passes 2. bitFlags is
        // the same object later handed to DeviceFilter, so the filter and the adapter work on
        // shared flags.
        OpenDoorCallbackAdapter openDoorCallbackAdapter = new OpenDoorCallbackAdapter(openDoorBundle.getAppUserId(),
                1, bitFlags, openDoorCallback);
        BleAdvertiser bleAdvertiser = null;
        // Without advertiser hardware, or when the bundle turns advertising off, setAdvertiser
        // receives null and the task runs with the connector only.
        if (supportBLEAdvertiser() && openDoorBundle.isSupportAdvertise()) {
            bleAdvertiser = new BleAdvertiser(openDoorBundle.getAppUserId(), openDoorBundle.getOpenDoorDeviceInfo(),
                    openDoorCallbackAdapter);
        }
        BleTask task =
                new BleTask.Builder()
                        .setServiceUuids(new UUID[]{BleConnector.SERVICE_UUID, BleAdvertiser.SERVICE_UUID})
                        .setDeviceFilter(new DeviceFilter(doorLists, bitFlags))
                        .setAdvertiser(bleAdvertiser)
                        .setConnector(new BleConnector())
                        .setHandler(new UnlockHandler(1, openDoorBundle.getAppUserId(), doorLists, openDoorCallbackAdapter))
                        .setCallback(openDoorCallbackAdapter)
                        .build();
        TaskParams params = new TaskParams();
        // The start result is only logged. openDoor returns nothing, so the caller learns the
        // outcome only through the callback adapter.
        boolean isStart = task.start(mContext, params);
        Log.d(TAG, "bleOpenDoor...start result:" + isStart);
    }

    private void wifiOpenDoor(OpenDoorBundle openDoorBundle, IOpenDoorCallback openDoorCallback) {
        List<QDevice> doorLists = openDoorBundle.getOpenDoorDeviceInfo();
        Logdeal.D(TAG, "wifiOpenDoor...OpenDoorBundle:" + openDoorBundle);
        BitFlags bitFlags = new BitFlags();
        OpenDoorCallbackAdapter openDoorCallbackAdapter = new OpenDoorCallbackAdapter(openDoorBundle.getAppUserId(),
                2, bitFlags, openDoorCallback);
        UnlockHandler wifiUnlock = new UnlockHandler(
                2, openDoorBundle.getAppUserId(), doorLists, openDoorCallbackAdapter);
        // The pattern needs "QD", then an underscore or capital letter, then at least one more
        // character. So "QD_7" and "QDAB" match, but "QD7" and "QDA" do not. wifiUnlock serves
        // both as the task handler and as an argument to WifiConnector, so both paths report
        // through the same handler.
        WifiTask task =
                new WifiTask.Builder()
                        .setNamePattern("^QD[_A-Z].+")
                        .setKey(new String(DeviceConstants.Keys.key))
                        .setTimeout(10000)
                        .setDeviceFilter(new DeviceFilter(doorLists, bitFlags))
                        .setHandler(wifiUnlock)
                        .setConnector(new WifiConnector(15000,
                                15000,
                                wifiUnlock, openDoorCallbackAdapter))
                        .setCallback(openDoorCallbackAdapter)
                        .build();
        TaskParams params = new TaskParams();
        boolean isStart = task.start(mContext, params);
        Log.d(TAG, "wifiOpenDoor...start result:" + isStart);
    }

    /**
     * Enforce the standalone card execution
     *
     * @param cardBundle     Executing standalone card parameters
     * @param cardCallback Executing standalone card callback
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void executeStandaloneCard(StandaloneCardBundle cardBundle, IStandaloneCardCallback cardCallback) {
        // Builds a fixed-size list with one device taken from the bundle's MAC, so DeviceFilter
        // only accepts that address. The -80 and 0 are passed through to QDevice as they stand.
        List<QDevice> deviceList = Arrays.asList(new QDevice(cardBundle.getMac(), -80, 0));
        Logdeal.D(TAG, "executeStandaloneCard...deviceList:" + deviceList);
        BitFlags bitFlags = new BitFlags();
        StandaloneCardCallbackAdapter cardCallbackAdapter = new StandaloneCardCallbackAdapter(cardBundle, cardCallback);
        // Unlike bleOpenDoor, there is no advertiser and no transport choice. This always runs
        // over BLE, which is why the method carries @RequiresApi API 18.
        BleTask task =
                new BleTask.Builder()
                        .setServiceUuids(new UUID[]{BleConnector.SERVICE_UUID})
                        .setDeviceFilter(new DeviceFilter(deviceList, bitFlags))
                        .setConnector(new BleConnector())
                        .setHandler(new StandaloneCardHandler(cardBundle, cardCallbackAdapter))
                        .setCallback(cardCallbackAdapter)
                        .build();
        TaskParams params = new TaskParams();
        // As in the other paths, a false start result is only logged and not passed to
        // cardCallback here.
        boolean isStart = task.start(mContext, params);
        Log.d(TAG, "executeStandaloneCard...start result:" + isStart);
    }
}
