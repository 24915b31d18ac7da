/*
 * Only the address and the type can be read back; id, name and rssi have setters alone. The
 * address is what the service connection passes on when it connects to a chosen gate.
 */
package com.telvozo.access.entity;

/**
 * 门禁信息：名称、蓝牙地址、信号强度和门禁类型（1 或 2，决定通讯方式）
 */
public class TelvozoGateInfo {
    private String id;
    private String name;
    private String macAddress;
    private int rssi;
    private byte type;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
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
