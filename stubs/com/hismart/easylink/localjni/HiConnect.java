/*
 * Stand-in for the easylink native LAN library (com.hismart.easylink.localjni), which commands the
 * vendor's gateways on the phone's LAN; no registry serves it. bindGW works on the gateways of the
 * smart-home cloud stand-in: op 0 makes the gateway drop a paired device (gone from the cloud's
 * device list too), op 1 opens the gateway for pairing, so the devices waiting near it join its
 * home (standin.SmartHomeCloud.waitForPairing). Both answer 1 when done, -1 otherwise.
 */
package com.hismart.easylink.localjni;

import standin.SmartHomeCloud;

public final class HiConnect {
    private static final int REMOVE = 0;
    private static final int PAIR = 1;

    private HiConnect() { }

    /** loads the native libraries: nothing to load here */
    public static void loadLibs() {
    }

    public static int bindGW(String wifiId, String deviceId, int op, int arg) {
        if (op == REMOVE) {
            return SmartHomeCloud.removeDevice(wifiId, deviceId) ? 1 : -1;
        }
        if (op == PAIR) {
            return SmartHomeCloud.pair(wifiId, deviceId) ? 1 : -1;
        }
        return -1;
    }

    /** stops the LAN stack */
    public static void finish() {
        WiFiManager.stop();
    }
}
