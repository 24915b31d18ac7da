package com.ralrelia.device.model;

/** A door key together with the door it opens. */
public class LLingDevice {
    private final String key;
    private final DeviceModel2 device;

    protected LLingDevice(String key, DeviceModel2 device) {
        this.key = key;
        this.device = device;
    }

    public String getKey() {
        return key;
    }

    public DeviceModel2 getDevice() {
        return device;
    }
}
