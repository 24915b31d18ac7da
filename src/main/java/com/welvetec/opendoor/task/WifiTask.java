/*
 * Looks for the door among WiFi scan results and hands the exchange to a WifiConnector. start
 * checks that WiFi is on, then starts a named worker thread. The thread makes one scan request and
 * polls the results every 500 ms until an SSID fits both namePattern and the DeviceFilter, or the
 * timeout is used up. After a match, the connector performs the exchange and reports through its
 * own handler and callback; this task uses its handler only to build the request. Failures from
 * the task itself are reported in state 1 on the calling thread or on the worker thread.
 */
package com.welvetec.opendoor.task;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.welvetec.opendoor.core.DeviceHandler;
import com.welvetec.opendoor.core.callback.OpenDoorStateCallback;
import com.welvetec.opendoor.core.params.TaskParams;
import com.welvetec.opendoor.log.SdkLog;
import com.welvetec.provider.component.DeviceFilter;
import com.welvetec.provider.component.WifiConnector;

import java.util.regex.Pattern;

/**
 * description: WiFi任务：在WiFi扫描结果中找要开的门（热点名称合乎namePattern），再交给WifiConnector一问一答。
 * Runs on its own thread.
 */
public class WifiTask {
    private static final String TAG = "WifiTask";

    private final Pattern namePattern;
    private final String key;
    private final int timeout;
    private final DeviceFilter deviceFilter;
    private final DeviceHandler handler;
    private final WifiConnector connector;
    private final OpenDoorStateCallback callback;

    private WifiTask(Builder builder) {
        // The pattern is compiled once here; the builder's default ".*" accepts any access point
        // name.
        namePattern = Pattern.compile(builder.namePattern);
        key = builder.key;
        timeout = builder.timeout;
        deviceFilter = builder.deviceFilter;
        handler = builder.handler;
        connector = builder.connector;
        callback = builder.callback;
    }

    /**
     * @return false when WiFi is off; the callback then gets a failure in state 1
     */
    public boolean start(Context context, TaskParams params) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Same as in BleTask: the first wanted device's id names a failure, and it is null when
        // the list is empty.
        String mac = deviceFilter.getDevices().isEmpty() ? null : deviceFilter.getDevices().get(0).getMac();
        if (wifi == null || !wifi.isWifiEnabled()) {
            // Unlike BleTask, this failure is delivered right away on the caller's thread, before
            // start returns.
            callback.onState(1, 1, mac, "WiFi is off");
            return false;
        }
        // The worker thread exists because the polling below and WifiConnector.connect both block.
        new Thread(() -> run(context, wifi, mac), TAG).start();
        return true;
    }

    private void run(Context context, WifiManager wifi, String mac) {
        // The scan is requested only once; the loop then rereads whatever results the system has
        // so far.
        wifi.startScan();
        // waited counts only the pauses, 500 ms per round. A timeout of 10000 gives up to 20
        // rounds, and a timeout of 0 skips the loop and reports a timeout at once.
        for (int waited = 0; waited < timeout; waited += 500) {
            for (ScanResult result : wifi.getScanResults()) {
                // The DeviceFilter is asked only about names that fit the pattern, so its BitFlags
                // never record access points the pattern rejects.
                if (result.SSID != null && namePattern.matcher(result.SSID).matches()
                        && deviceFilter.match(result.SSID, result.level) != null) {
                    SdkLog.d(TAG, "found " + result.SSID);
                    // This call blocks until the exchange ends; the connector reports success or
                    // failure itself, so run just returns.
                    connector.connect(context, result.SSID, key, handler.request());
                    return;
                }
            }
            WifiConnector.pause();
        }
        // Reached only when no round found a match: error 2 in the scan state.
        callback.onState(1, 2, mac, "timeout");
    }

    public static class Builder {
        private String namePattern = ".*";
        private String key;
        private int timeout;
        private DeviceFilter deviceFilter;
        private DeviceHandler handler;
        private WifiConnector connector;
        private OpenDoorStateCallback callback;

        public Builder setNamePattern(String namePattern) {
            this.namePattern = namePattern;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        /**
         * @param timeout 扫描时间（毫秒）
         */
        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setDeviceFilter(DeviceFilter deviceFilter) {
            this.deviceFilter = deviceFilter;
            return this;
        }

        public Builder setHandler(DeviceHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setConnector(WifiConnector connector) {
            this.connector = connector;
            return this;
        }

        public Builder setCallback(OpenDoorStateCallback callback) {
            this.callback = callback;
            return this;
        }

        public WifiTask build() {
            return new WifiTask(this);
        }
    }
}
