/*
 * Reads the phone's current Wi-Fi connection (SSID, BSSID, IPv4 address) and starts or stops the
 * protocol stack through WiFiManager and HiConnect. Start and stop are wrapped in runnables posted
 * to a main-looper handler. The static hasStartProtocol flag lets each take effect only from the
 * opposite state, so repeated starts or repeated stops do nothing. NetWorkManager's receiver calls
 * start and stop as Wi-Fi connects and disconnects, and getLocalIP depends on
 * UtilsAppInfo.initAppInfo having stored the application context first.
 */
package com.torlerel.hisenseplus.home.demo;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hismart.easylink.localjni.HiConnect;
import com.hismart.easylink.localjni.WiFiManager;

import java.util.List;

public class HisMainManager {

    private static final String TAG = HisMainManager.class.getSimpleName();
    private static HisMainManager mainManager = null;
    /**
     * Set and cleared only inside the posted runnables; public so other code can read whether the
     * stack is running.
     */
    public static boolean hasStartProtocol = false;
    /**
     * On the main thread, whichever thread first loads this class. Start and stop both post here,
     * so they run one after another in posting order.
     */
    public static Handler mProtocalHandler = new Handler(Looper.getMainLooper());

    /**
     * Locking on the class object makes concurrent first calls share one instance.
     */
    public static HisMainManager getInstance() {
        synchronized (HisMainManager.class) {
            if (mainManager == null) {
                mainManager = new HisMainManager();
            }
            return mainManager;
        }
    }

    /**
     * Returns "" when connection info is null; otherwise the SSID with double quotes stripped, so
     * "\"Home\"" becomes Home.
     */
    public String getLocalSSID(Context context) {
        String localSsid = "";
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            localSsid = info.getSSID();
            if (!TextUtils.isEmpty(localSsid)) {
                localSsid = localSsid.replace("\"", "");
            }
        } else {
            Log.d(TAG, "info is null,SSID is empty");
        }

        return localSsid;
    }

    /**
     * Returns null when connection info is null. When the reported BSSID is empty or the zero
     * address, it falls back to the scan-result lookup below, using the connected SSID as the
     * prefix.
     */
    public String getLocalBSSID(Context context) {
        String bssid = null;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            String bssidSrc = info.getBSSID();
            Log.d(TAG, "bssid source is " + bssidSrc);
            if (!TextUtils.isEmpty(bssidSrc)) {
                bssid = bssidSrc.replace("\"", "");
                if (bssid.equals("00:00:00:00:00:00")) {
                    bssid = getSoftApBSSID(context, info.getSSID().replace("\"", ""));
                }
            } else {
                Log.d(TAG, "BSSID is empty");
                bssid = getSoftApBSSID(context, info.getSSID().replace("\"", ""));
            }
        } else {
            Log.d(TAG, "info is null,BSSID is empty");
        }
        return bssid;
    }

    /**
     * Reads cached scan results without requesting a scan; when several SSIDs match the prefix,
     * the last one in the list wins, and null comes back if none match.
     */
    private String getSoftApBSSID(Context context, String ssidPre) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();
        Log.d(TAG, "ssidPre = " + ssidPre);
        String bssid = null;
        for (ScanResult result : scanResults) {
            Log.d(TAG, "SSID = " + result.SSID + " BSSID = " + result.BSSID);
            if (result.SSID != null && result.SSID.startsWith(ssidPre)) {
                bssid = result.BSSID;
            }
        }
        return bssid;
    }


    private String intToIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
    }

    public String getLocalIP() {
        // getAppContext returns null until UtilsAppInfo.initAppInfo has run, so this method needs
        // that call first.
        WifiManager wifiManager = (WifiManager) UtilsAppInfo.getAppContext()
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        String localIp = intToIp(ip);
        Log.d(TAG, "IP:" + localIp);
        return localIp;
    }


    /**
     * 开启协议栈
     */
    public synchronized void startProtocol() {
        Log.d(TAG, "startProtocol: ");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The flag is checked inside the runnable rather than at post time, so a start
                // queued behind a stop sees the flag as the stop left it.
                if (!hasStartProtocol) {
                    //控制开启协议
                    int ret = WiFiManager.start(getLocalIP());
                    // The flag is set whatever ret is, so every later start is skipped until
                    // stopProtocol clears it.
                    hasStartProtocol = true;
                    Log.i(TAG, "startProtocol---ret=" + ret + "hasStartProtocol =" + hasStartProtocol);
                }
                Log.d(TAG, "startProtocol: Runnable");
            }
        };
        mProtocalHandler.post(runnable);
    }

    /**
     * 关闭协议栈
     */
    public synchronized void stopProtocol() {
        Log.d(TAG, "stopProtocol: ");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "---------stopProtocol---hasStartProtocol:" + hasStartProtocol);
                if (hasStartProtocol) {
                    // The device callback is cleared before HiConnect.finish(), then the flag is
                    // reset so a following startProtocol starts the stack again.
                    WiFiManager.regDevCb(null);
                    HiConnect.finish();
                    hasStartProtocol = false;
                }
            }
        };

        mProtocalHandler.post(runnable);
    }


}
