/*
 * Runs one Bluetooth exchange with a door on the main looper. start checks the adapter and posts
 * scan. Scan results are matched through the DeviceFilter, the first match is connected through
 * BleConnector, and BleConnector drives the later states back through step, answer and fail. A
 * single timeout Runnable is re-armed by every step, so each state gets its own time budget. The
 * state field is also the running flag: end zeroes it once, stops scanning, advertising and the
 * GATT link, and lets at most one answer or failure reach its listener.
 */
package com.welvetec.opendoor.task;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.welvetec.opendoor.core.DeviceHandler;
import com.welvetec.opendoor.core.callback.OpenDoorStateCallback;
import com.welvetec.opendoor.core.params.TaskParams;
import com.welvetec.opendoor.log.SdkLog;
import com.welvetec.provider.component.BleAdvertiser;
import com.welvetec.provider.component.BleConnector;
import com.welvetec.provider.component.DeviceFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * description: 蓝牙任务：扫描要开的门，连接，一问一答，再断开。All steps run on the main thread; each
 * state (1 scan, 3 connect, 4 service discovery, 5 send, 6 receive) must be left within its time, or
 * the task ends with a timeout in that state. Only the first answer or error is reported.
 */
public class BleTask {
    private static final String TAG = "BleTask";

    private final UUID[] serviceUuids;
    private final DeviceFilter deviceFilter;
    private final BleAdvertiser advertiser;
    private final BleConnector connector;
    private final DeviceHandler handler;
    private final OpenDoorStateCallback callback;
    /**
     * Every state change, callback and timeout runs on this main-looper Handler, so the state
     * field is only read and written on one thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Fires fail with error 2 in whatever state is current when the delay runs out.
     */
    private final Runnable timeout = () -> fail(2, "timeout");
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Scan results arrive off the main thread and are posted here so onFound sees state in
            // the same order as step and end.
            main.post(() -> onFound(result));
        }
    };
    private Context context;
    private TaskParams params;
    private BluetoothLeScanner scanner;
    /**
     * Before a device is found this holds the first wanted device's MAC, so early failures still
     * name a device; onFound replaces it with the address actually found.
     */
    private String mac;
    // 0: not running
    private int state;

    private BleTask(Builder builder) {
        serviceUuids = builder.serviceUuids;
        deviceFilter = builder.deviceFilter;
        advertiser = builder.advertiser;
        connector = builder.connector;
        handler = builder.handler;
        callback = builder.callback;
    }

    /**
     * @return false when Bluetooth is off or absent; the callback then gets a failure in state 1
     */
    public boolean start(Context context, TaskParams params) {
        this.context = context;
        this.params = params;
        // An empty device list leaves mac null, and any error before a match is then reported with
        // a null id.
        mac = deviceFilter.getDevices().isEmpty() ? null : deviceFilter.getDevices().get(0).getMac();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing or disabled adapter leaves scanner null, which is the failure check below.
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        // Set before the failure is posted, so end() sees a running task and the callback gets
        // state 1.
        state = 1;
        if (scanner == null) {
            // The failure is posted, not called, so the callback always arrives later on the main
            // thread, even though start returns false at once.
            post(() -> fail(1, "Bluetooth is off"));
            return false;
        }
        // The scan is also posted, so start returns before any Bluetooth work begins.
        post(this::scan);
        return true;
    }

    private void scan() {
        if (advertiser != null) advertiser.start();
        // The longest time any wanted device asks for wins; for example, timeouts 3000 and 8000
        // give 8000, and all zeros fall back to params.scanTimeout.
        int scanTime = deviceFilter.getTimeout();
        step(1, scanTime > 0 ? scanTime : params.scanTimeout);
        List<ScanFilter> filters = new ArrayList<>();
        // With the builder's default empty UUID array, the filter list is empty, so the scan is
        // not narrowed and every advertiser reaches onFound.
        for (UUID uuid : serviceUuids) filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                scanCallback);
    }

    private void onFound(ScanResult result) {
        // The state check comes first, so late results queued after the scan ended are dropped
        // without calling match, which would otherwise still set BitFlags.
        if (state != 1 || deviceFilter.match(result.getDevice().getAddress(), result.getRssi()) == null) return;
        scanner.stopScan(scanCallback);
        mac = result.getDevice().getAddress();
        step(3, params.connectTimeout);
        // The request bytes are built only now, just before the link is opened; BleConnector then
        // calls step, answer and fail on this task.
        connector.connect(context, result.getDevice(), handler.request(), this);
    }

    public void post(Runnable runnable) {
        main.post(runnable);
    }

    /**
     * Moves on to a state, which must be left within the step time.
     */
    public void step(int state) {
        step(state, params.stepTimeout);
    }

    private void step(int state, int timeoutMs) {
        // After end() has set state 0, late steps from BleConnector do nothing, so no new timeout
        // is armed for a finished task.
        if (this.state == 0) return;
        SdkLog.d(TAG, "state " + state + ", " + mac);
        this.state = state;
        // Removing the pending timeout before posting a new one gives each state a fresh budget
        // instead of stacking timers.
        main.removeCallbacks(timeout);
        main.postDelayed(timeout, timeoutMs);
    }

    /**
     * Ends the task with the door's answer.
     */
    public void answer(byte[] response) {
        // The handler hears the answer only if the task was still running; an answer that comes
        // after a timeout is dropped.
        if (end()) handler.onResponse(mac, response);
    }

    /**
     * Ends the task with an error (1 fail, 2 timeout, 4 disconnected) in the current state.
     */
    public void fail(int errorCode, String msg) {
        // The state is read before end() zeroes it, so the callback reports the state the task
        // failed in.
        int at = state;
        if (end()) callback.onState(at, errorCode, mac, msg);
    }

    private boolean end() {
        if (state == 0) return false;
        // The scan is stopped only if the task is still scanning; onFound has already stopped it
        // once a match was found.
        if (state == 1 && scanner != null) scanner.stopScan(scanCallback);
        state = 0;
        main.removeCallbacks(timeout);
        if (advertiser != null) advertiser.stop();
        // The connector is closed on every end, including when no connection was opened.
        connector.close();
        return true;
    }

    public static class Builder {
        /**
         * The UUID array defaults to empty. The device filter, connector, handler and callback are
         * used without null checks, so they must be set; only the advertiser may stay null.
         */
        private UUID[] serviceUuids = new UUID[0];
        private DeviceFilter deviceFilter;
        private BleAdvertiser advertiser;
        private BleConnector connector;
        private DeviceHandler handler;
        private OpenDoorStateCallback callback;

        public Builder setServiceUuids(UUID[] serviceUuids) {
            this.serviceUuids = serviceUuids;
            return this;
        }

        public Builder setDeviceFilter(DeviceFilter deviceFilter) {
            this.deviceFilter = deviceFilter;
            return this;
        }

        public Builder setAdvertiser(BleAdvertiser advertiser) {
            this.advertiser = advertiser;
            return this;
        }

        public Builder setConnector(BleConnector connector) {
            this.connector = connector;
            return this;
        }

        public Builder setHandler(DeviceHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setCallback(OpenDoorStateCallback callback) {
            this.callback = callback;
            return this;
        }

        public BleTask build() {
            return new BleTask(this);
        }
    }
}
