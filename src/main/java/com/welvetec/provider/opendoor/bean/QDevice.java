/*
 * Holds the data that matching needs for one wanted door: its id, the weakest signal it accepts,
 * and how long to search for it.
 */
package com.welvetec.provider.opendoor.bean;

/**
 * description: 要开的门禁设备
 */
public class QDevice {
    // 设备MAC地址或ID（WiFi名称）
    private final String mac;
    // 信号强度下限：更弱的设备视为太远
    private final int rssi;
    // 查找该设备的时间（单位：毫秒），0时使用默认值
    private final int timeout;

    /**
     * All fields are final, so a device's threshold and search time are fixed once the bundle is
     * built.
     */
    public QDevice(String mac, int rssi, int timeout) {
        this.mac = mac;
        this.rssi = rssi;
        this.timeout = timeout;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return "QDevice{mac='" + mac + "', rssi=" + rssi + ", timeout=" + timeout + '}';
    }
}
