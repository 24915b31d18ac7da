package com.ralrelia.device.model;

/** A door key together with the door it opens. */
public class LLingDevice {
    private final String key;
    private final DeviceModel device;

    protected LLingDevice(String key, DeviceModel device) {
        this.key = key;
        this.device = device;
    }

    public String getKey() {
        return key;
    }

    public DeviceModel getDevice() {
        return device;
    }
}
