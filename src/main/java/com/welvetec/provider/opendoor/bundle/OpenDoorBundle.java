/*
 * Holds the parameters of one open-door request: the user id, the wanted devices, and whether the
 * phone may also advertise. The builder collects devices one at a time and ORs their advertise
 * flags together. build hands the bundle its own copy of the list.
 */
package com.welvetec.provider.opendoor.bundle;

import com.welvetec.provider.opendoor.bean.QDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 开门参数
 */
public class OpenDoorBundle {
    // 开门用户ID
    private final long appUserId;
    // 要开的门禁设备
    private final List<QDevice> devices;
    // 手机是否也可广播开门
    private final boolean supportAdvertise;

    private OpenDoorBundle(long appUserId, List<QDevice> devices, boolean supportAdvertise) {
        this.appUserId = appUserId;
        this.devices = devices;
        this.supportAdvertise = supportAdvertise;
    }

    /**
     * This returns the bundle's own list, not a copy.
     */
    public List<QDevice> getOpenDoorDeviceInfo() {
        return devices;
    }

    public long getAppUserId() {
        return appUserId;
    }

    public boolean isSupportAdvertise() {
        return supportAdvertise;
    }

    @Override
    public String toString() {
        return "OpenDoorBundle{appUserId=" + appUserId + ", devices=" + devices + ", supportAdvertise="
                + supportAdvertise + '}';
    }

    public static class OpenDoorBundleBuilder {
        private long appUserId;
        /**
         * The builder's list keeps growing across build calls, so a later build includes every
         * device added so far.
         */
        private final List<QDevice> devices = new ArrayList<>();
        private boolean supportAdvertise;

        public OpenDoorBundleBuilder setAppUserId(long appUserId) {
            this.appUserId = appUserId;
            return this;
        }

        /**
         * @param keyOrMac  设备MAC地址或ID
         * @param rssi      信号强度下限
         * @param timeout   查找时间（毫秒）
         * @param advertise 是否允许手机向该设备广播开门，null为不允许
         */
        public OpenDoorBundleBuilder addDeviceBundle(String keyOrMac, int rssi, int timeout, Boolean advertise) {
            devices.add(new QDevice(keyOrMac, rssi, timeout));
            // A single device added with TRUE turns advertising on for the whole bundle; null or
            // FALSE leaves it as it was.
            supportAdvertise |= Boolean.TRUE.equals(advertise);
            return this;
        }

        public OpenDoorBundle build() {
            // The list is copied, so devices added to the builder later do not reach a bundle that
            // was already built.
            return new OpenDoorBundle(appUserId, new ArrayList<>(devices), supportAdvertise);
        }
    }
}
