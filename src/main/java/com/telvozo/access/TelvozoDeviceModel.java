/*
 * Value holder with getters only; both fields start null and nothing in this class assigns them.
 */
package com.telvozo.access;

/**
 * 插件参数 deviceList 中的一个门禁：deviceNo 为其蓝牙地址（或其一部分），deviceName 为其广播名称
 */
public class TelvozoDeviceModel {
    private String deviceNo;
    private String deviceName;

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
