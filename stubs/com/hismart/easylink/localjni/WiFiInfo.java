/*
 * Stand-in for the easylink native LAN library (com.hismart.easylink.localjni), which talks to
 * the vendor's Wi-Fi modules and gateways on the phone's LAN and which no registry serves.
 * WiFiInfo: one module found on the LAN.
 */
package com.hismart.easylink.localjni;

import java.io.Serializable;

public class WiFiInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /** the module's hardware type; 0xFE is a gateway */
    public int HType;
    /** the module's wifiId */
    public String DID;
    /** the device id printed on the module (its wgDeviceId) */
    public String Barcode;

    @Override
    public String toString() {
        return "WiFiInfo{HType=" + HType + ", DID=" + DID + ", Barcode=" + Barcode + "}";
    }
}
