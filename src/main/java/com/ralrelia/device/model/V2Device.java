package com.ralrelia.device.model;

/** A key of a V2 door: the door's WiFi password, the key's effective date and the registration code. */
public class V2Device extends LLingDevice {
    private final String wifiPass;
    private final long effecDate;
    private final String regCode;

    public V2Device(DeviceModel device, String key, String wifiPass, long effecDate, String regCode) {
        super(key, device);
        this.wifiPass = wifiPass;
        this.effecDate = effecDate;
        this.regCode = regCode;
    }
}
