/*
 * Only the name can be set; deviceId has a getter, but nothing in this class assigns it.
 */
package com.telvozo.access.entity;

/**
 * 待连接的门禁：按广播名称匹配
 */
public class DeviceInfo {
    private String deviceId;
    private String deviceName;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
