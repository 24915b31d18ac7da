package com.ralrelia.device.model;

/** A door controller: its serial number and its generation (2 to 5). */
public class DeviceModel {
    private final String sn;
    private final int version;

    public DeviceModel(String sn, int version) {
        this.sn = sn;
        this.version = version;
    }

    public String getSn() {
        return sn;
    }

    public int getVersion() {
        return version;
    }
}
