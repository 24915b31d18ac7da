/*
 * Pairs a Wi-Fi module id with a status; with getters only, the fields are filled from outside the
 * class's methods.
 */
package com.torlerel.hisenseplus.home.model;

/**
 * One entry of getWifiListStatus' wifiListStatus.
 */
public class WifiListStatusModel {
    private String wifiId;
    /** 1 online */
    private int status;

    public String getWifiId() {
        return wifiId;
    }

    public int getStatus() {
        return status;
    }
}
