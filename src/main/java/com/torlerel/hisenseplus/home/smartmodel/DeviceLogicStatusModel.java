/*
 * Holds one device id and its list of status entries. Each entry has a name, a value and a
 * parameter value. There are only getters, so the values come from outside the class's methods.
 */
package com.torlerel.hisenseplus.home.smartmodel;

import java.util.List;

/**
 * One device of getDeviceLogicStatusList's deviceStatusList with its status values.
 */
public class DeviceLogicStatusModel {
    private String deviceId;
    private List<DeviceStatusBean> deviceStatus;

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the list itself, so changes made through it change the model; it is null while never
     * filled.
     */
    public List<DeviceStatusBean> getDeviceStatus() {
        return deviceStatus;
    }

    public static class DeviceStatusBean {
        private int statusValue;
        private int statusParamValue;
        private String statusName;

        public int getStatusValue() {
            return statusValue;
        }

        public int getStatusParamValue() {
            return statusParamValue;
        }

        public String getStatusName() {
            return statusName;
        }
    }
}
