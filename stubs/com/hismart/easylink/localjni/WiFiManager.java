/*
 * Stand-in for the easylink native LAN library (com.hismart.easylink.localjni), which finds the
 * vendor's Wi-Fi modules and gateways on the phone's LAN; no registry serves it. The gateways on
 * the LAN are those of the smart-home cloud stand-in (standin.SmartHomeCloud.gateways(): the
 * bound ones and those plugged in but not bound yet). start() finds them and reports each one to
 * the registered callback, on the calling thread.
 */
package com.hismart.easylink.localjni;

import java.util.ArrayList;

import standin.SmartHomeCloud;

public final class WiFiManager {
    private static final int GATEWAY = 0xFE;
    private static DevCallBack callBack;
    private static final ArrayList<WiFiInfo> found = new ArrayList<>();

    private WiFiManager() { }

    /** null stops the reports */
    public static synchronized void regDevCb(DevCallBack cb) {
        callBack = cb;
    }

    /** Starts the LAN stack on the phone's own address; 0 when it runs, -1 without an address. */
    public static int start(String localIp) {
        if (localIp == null || localIp.isEmpty()) {
            return -1;
        }
        ArrayList<WiFiInfo> list = new ArrayList<>();
        for (String[] gateway : SmartHomeCloud.gateways()) {
            WiFiInfo info = new WiFiInfo();
            info.HType = GATEWAY;
            info.DID = gateway[0];
            info.Barcode = gateway[1];
            list.add(info);
        }
        DevCallBack cb;
        synchronized (WiFiManager.class) {
            found.clear();
            found.addAll(list);
            cb = callBack;
        }
        if (cb != null) {
            for (WiFiInfo info : list) {
                cb.devCb(info.DID, true);
            }
        }
        return 0;
    }

    /** the modules found since the last start */
    public static synchronized ArrayList<WiFiInfo> getList() {
        return new ArrayList<>(found);
    }

    static synchronized void stop() {
        found.clear();
    }
}
