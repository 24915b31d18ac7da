package com.ralrelia.device.model;

/** A key of a V5 door, which also names the pile (door unit) number. */
public class V5Device extends V3Device {
    private final int pileNumber;

    public V5Device(String key, DeviceModel device, long totalMillis, int dateFormat, int pileNumber) {
        super(key, device, totalMillis, dateFormat);
        this.pileNumber = pileNumber;
    }
}
