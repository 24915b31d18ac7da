package com.welvetec.provider.component;

import com.welvetec.provider.opendoor.bean.BitFlags;
import com.welvetec.provider.opendoor.bean.QDevice;
import com.welvetec.provider.utils.ProviderUtils;

import java.util.List;

/**
 * description: 从扫描到的设备中找出要开的门，并记下所见设备的状态
 */
public class DeviceFilter {
    private final List<QDevice> devices;
    private final BitFlags flags;

    public DeviceFilter(List<QDevice> devices, BitFlags flags) {
        this.devices = devices;
        this.flags = flags;
    }

    public List<QDevice> getDevices() {
        return devices;
    }

    /**
     * @return the longest search time the devices ask for, 0 when none does
     */
    public int getTimeout() {
        int timeout = 0;
        for (QDevice device : devices) timeout = Math.max(timeout, device.getTimeout());
        return timeout;
    }

    /**
     * @param idOrMac a seen device's MAC or access point name
     * @param rssi    its signal
     * @return the wanted device it is, when near enough; else null
     */
    public QDevice match(String idOrMac, int rssi) {
        String mac = ProviderUtils.toMacAddress(idOrMac);
        for (QDevice device : devices) {
            if (mac.equals(ProviderUtils.toMacAddress(device.getMac()))) {
                if (rssi < device.getRssi()) {
                    flags.set(2);
                    return null;
                }
                flags.set(3);
                return device;
            }
        }
        flags.set(1);
        return null;
    }
}
