/*
 * One scanned device, filled in by the LE scan callback once per address per scan; name and
 * address are public, while signal strength and type sit behind accessors.
 */
package com.telvozo.access.entity;

/**
 * 扫描到的蓝牙设备；type 为由广播的服务 UUID 得出的门禁类型，0 表示未知
 */
public class BleScanInfo {
    public String name;
    public String address;
    private int rssi;
    private byte type;

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
