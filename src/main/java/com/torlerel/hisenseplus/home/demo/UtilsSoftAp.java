/*
 * Static Wi-Fi helpers for a setup flow that finds a nearby access point by SSID prefix, builds an
 * open, WEP or WPA WifiConfiguration and joins it. The scan helpers call startScan and then read
 * getScanResults at once, so they see results already cached rather than those from the scan just
 * requested. addNetwork is the main path: it removes saved networks whose SSID begins with the
 * given name, builds a config with createWifiConfig, and passes it to
 * connectToWifiWithConfiguration.
 */
package com.torlerel.hisenseplus.home.demo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * 操作WIFI函数
 */

public class UtilsSoftAp {

    private static String TAG = UtilsSoftAp.class.getSimpleName();

    /**
     * Security types for createWifiConfig; any other value yields a config with only the SSID set.
     */
    public static final int TYPE_NO_PASSWD = 17;
    public static final int TYPE_WEP = 18;
    public static final int TYPE_WPA = 19;

    public static final int SOFTAP_TIMEOUT = 240000; // 240 second
    public static final int SOFTAP_CONNECT_TIMEOUT = 10000; ///10 second

    public static final int SWITCH_WIFI_DELAY_TIME = 15000;

    /**
     * Prefix matched against scan results by isSupportSoftAp.
     */
    public static String SOFTAP_SSID = "HIS-";
    public static String SOFTAP_PASSWORD = "12345678";


    /**
     * 判断当前网络是否是WIFI
     */
    public static boolean isWifiConnected(Context context) {
        // Checks the Wi-Fi network itself rather than the active one, so this is true when Wi-Fi
        // is connected even if another network is the default.
        if (context == null) return false;

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * 调用enableNetwork()连接至指定ID的wifi热点
     */
    public static void connectNetwork(Context context ,int netId) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        Log.d(TAG,"-------connectNetwork");
        wifiManager.enableNetwork(netId, true);
    }

    /**
     * 获取当前连接的wifi SSID
     */
    public static String getConnectedSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info != null ? info.getSSID() : null;
        Log.d(TAG,"-------getConnectedSsid----info:"+info);
        Log.d(TAG,"-------getConnectedSsid----ssid:"+ssid);
        return ssid;
    }

    /**
     * 获取当前连接的wifi信息
     */
    public static WifiInfo getConnectedWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info;
    }



    /**
     * 判断附近是否存在指定前缀的wifi
     */
    public static boolean isWifiExsits(List<ScanResult> results, String SsidPre) {
        boolean isWifiExsits = false;
        for (ScanResult sr : results) {
            if (sr.SSID != null && sr.SSID.startsWith(SsidPre)) {
                isWifiExsits = true;
            }
        }

        return isWifiExsits;
    }

    /**
     * The last matching SSID in the cached results wins; null if none match.
     */
    public static String getSoftApSSID(Context context, String SsidPre) {
        String ssid = null;
        Log.d(TAG,"-------getSoftApSSID----SsidPre:"+SsidPre);
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        //扫描预设的SSID
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        for (ScanResult sr : results) {
            Log.d(TAG,"-------getSoftApSSID----SSID:"+sr.SSID+" level="+sr.level);
            if (sr.SSID != null && sr.SSID.startsWith(SsidPre)) {
                ssid = sr.SSID;
            }
        }
        return ssid;
    }

    /**
     * 当前网络是否支持软AP
     */
    public static boolean isSupportSoftAp(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        //扫描预设的SSID
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();

        return isWifiExsits(results, SOFTAP_SSID);
    }

    /**
     * Same lookup as the private one in HisMainManager, but a scan is requested first.
     */
    public static String getSoftApBSSID(Context context, String ssidPre) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        Log.d(TAG, "ssidPre = " + ssidPre);
        String bssid = null;
        for (ScanResult result : results) {
            Log.d(TAG, "SSID = " + result.SSID + " BSSID = " + result.BSSID);
            Log.d(TAG,"-------getSoftApSSID----SSID:"+result.SSID);
            if (result.SSID != null && result.SSID.startsWith(ssidPre)) {
                bssid = result.BSSID;
            }
        }
        return bssid;
    }

    /**
     * 获取热点配置信息
     */
    public static WifiConfiguration createWifiConfig(String SSID, String Password, int Type) {

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = SSID;
        if (Type == UtilsSoftAp.TYPE_NO_PASSWD) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (Type == UtilsSoftAp.TYPE_WEP) {
            config.hiddenSSID = true;
            config.wepKeys[0] = "\"" + Password + "\"";
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (Type == UtilsSoftAp.TYPE_WPA) {
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = false;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.priority = 10000;
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        }
        return config;
    }


    /**
     * Saved SSIDs carry quotes, so a quote is put in front of the prefix: "HIS-" matches a saved
     * "\"HIS-A1\"". Every match is removed; a null list means nothing happens.
     */
    public static void removeNetwork(Context context,String ssid) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> conf = wifiManager.getConfiguredNetworks();
        if(conf == null) {
            return;
        }
        for (WifiConfiguration wifiConfiguration : conf) {
            if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.startsWith("\""+ssid)) {
                Log.d(TAG,"-------removeNetwork----netId:"+wifiConfiguration.networkId+"---ssid:"+wifiConfiguration.SSID);
                wifiManager.removeNetwork(wifiConfiguration.networkId);
            }
        }

    }

    public static boolean addNetwork(Context context,String SSID, String Password, int Type) {
        Log.d(TAG,"-------addNetwork----SSID:"+SSID);
        Log.d(TAG,"-------addNetwork----password:******");
        Log.d(TAG,"-------addNetwork----type:"+Type);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);  ///获取wifi信息
        // Saved entries with the same name are removed first, so the new config is the only one
        // left for that SSID.
        removeNetwork(context, SSID);
        WifiConfiguration conn = UtilsSoftAp.createWifiConfig(SSID, Password,
                Type);  ///生成wifi信息
        boolean ret = connectToWifiWithConfiguration(wifiManager, conn);
        Log.d(TAG,"-------addNetwork----connectToWifiWithConfiguration --ret:"+ret);
        return ret;
    }

    //查找已保存的同名wifi配置
    private static WifiConfiguration IsExsits(String SSID, WifiManager wifiManager) {
        List<WifiConfiguration> existingConfigs = wifiManager
                .getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals(SSID)) {
                return existingConfig;
            }
        }

        return null;
    }

    /**
     * Adds and enables the network only when an exact SSID match is in the current scan results.
     * Returns false when no network was added, or when the framework lists no saved networks at all.
     */
    public static boolean connectToWifiWithConfiguration(
            WifiManager myWifiManager,
            WifiConfiguration wifiConfiguration) {

        // The unquoted copy is kept for comparing against scan results, whose SSIDs carry no
        // quotes.
        String oldSsid = wifiConfiguration.SSID;
        int netId = -1;

        // This changes the caller's config object, so passing the same config twice doubles the
        // quotes.
        wifiConfiguration.SSID = "\"" + wifiConfiguration.SSID + "\"";

        Log.d(TAG,"-------connectToWifiWithConfiguration");
        myWifiManager.startScan();
        List<ScanResult> results = myWifiManager.getScanResults();

        for (int i = 0; i < results.size(); i++) {

            ScanResult sr = results.get(i);
            Log.d(TAG,"-------connectToWifiWithConfiguration---sr.SSID:"+sr.SSID);
            // Only the first exact match is added, because of the break below.
            if (sr.SSID.equals(oldSsid)) {
                Log.v(TAG, "found " + oldSsid + " in the scan result list");
                // addNetwork returns -1 on failure, which leaves isConnect false.
                netId = myWifiManager.addNetwork(wifiConfiguration);
                Log.v(TAG, "found ----networkId:" + netId);

                boolean flag = myWifiManager.enableNetwork(
                        netId, true);
                Log.d(TAG, "connectToWifiWithConfiguration enabled result: "
                        + flag);
                // Asks the framework to reassociate right after enabling, so the new network is
                // tried at once.
                myWifiManager.reassociate();

                break;
            }

        }
        // True means a network was added, not that the connection has finished.
        boolean isConnect = netId != -1;
        List<WifiConfiguration> configuredNetworks = myWifiManager.getConfiguredNetworks();
        if (configuredNetworks == null || configuredNetworks.size() <= 0) {
            isConnect = false;
            Log.v(TAG, oldSsid + " is not available");
        }

        return isConnect;

    }

}
