package com.ralrelia.device;

import com.ralrelia.device.model.DeviceModel;

/** Makes the device model of one door generation from its serial number. */
abstract class DeviceCreator {
    private final int version;

    DeviceCreator(int version) {
        this.version = version;
    }

    DeviceModel create(String sn) throws KeyParseException {
        if (!sn.matches("[0-9A-Za-z]+")) {
            throw new KeyParseException("bad serial number: " + sn);
        }
        return new DeviceModel(sn, version);
    }
}
