package com.ralrelia.device.model;

/** A key of a V3 or V4 door: how long it is valid (ms) and the format of its end date. */
public class V3Device extends LLingDevice {
    private final long totalMillis;
    private final int dateFormat;

    public V3Device(String key, DeviceModel device, long totalMillis, int dateFormat) {
        super(key, device);
        this.totalMillis = totalMillis;
        this.dateFormat = dateFormat;
    }
}
