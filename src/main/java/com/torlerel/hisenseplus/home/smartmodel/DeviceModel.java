/*
 * Device record with getters only, apart from status, which setStatus can change after the record
 * is filled. It is Serializable, so it can go into an Intent. Any field added here must also be
 * serializable or transient, or writing the record fails.
 */
package com.torlerel.hisenseplus.home.smartmodel;

import java.io.Serializable;

/**
 * One device of getHomeDeviceList's deviceList; travels as the Intent extra "DeviceModel".
 */
public class DeviceModel implements Serializable {
    private String deviceId;
    private String wifiId;
    private String deviceName;
    private String deviceNickName;
    private String deviceTypeCode;
    private String deviceSubTypeCode;
    /** 1 online */
    private int status;

    public String getDeviceId() {
        return deviceId;
    }

    public String getWifiId() {
        return wifiId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public String getDeviceTypeCode() {
        return deviceTypeCode;
    }

    public String getDeviceSubTypeCode() {
        return deviceSubTypeCode;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only this record; other holders of a serialized copy keep the old status.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
