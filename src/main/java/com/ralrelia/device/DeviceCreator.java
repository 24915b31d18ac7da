package com.ralrelia.device;

import com.ralrelia.device.model.DeviceModel2;

/** Makes the device model of one door generation from its serial number. */
abstract class DeviceCreator {
    private final int version;

    DeviceCreator(int version) {
        this.version = version;
    }

    DeviceModel2 create(String sn) throws KeyParseException {
        if (!sn.matches("[0-9A-Za-z]+")) {
            throw new KeyParseException("bad serial number: " + sn);
        }
        return new DeviceModel2(sn, version);
    }
}
