/*
 * Collects which kinds of device a scan has seen, one bit per kind, as DeviceFilter.match records
 * them.
 */
package com.welvetec.provider.opendoor.bean;

/**
 * description: 扫描中见到的设备状态。flag1：见到未授权的设备；flag2：授权的设备太远；flag3：授权的设备在范围内
 */
public class BitFlags {
    private volatile int flags;

    public boolean isUnauthorizedDeviceSeen() {
        return (flags & 1) != 0;
    }

    public boolean isAuthorizedDeviceTooFar() {
        return (flags & 2) != 0;
    }

    public boolean isAuthorizedDeviceInRange() {
        return (flags & 4) != 0;
    }

    /**
     * @param flag 1, 2 or 3
     */
    public synchronized void set(int flag) {
        // Flag n sets bit n-1; for example, set(3) ORs in 1 << 2 = 4, the bit that
        // isAuthorizedDeviceInRange tests.
        flags |= 1 << (flag - 1);
    }
}
