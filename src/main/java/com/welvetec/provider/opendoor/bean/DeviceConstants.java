package com.welvetec.provider.opendoor.bean;

public class DeviceConstants {

    public static class Keys {
        /**
         * The key of the doors' WiFi access points (here the stand-in door's).
         */
        public static final char[] key = "qd-standin-door".toCharArray();
    }

    /**
     * Door protocol: a V4 door names its access point "QD" + a model letter + its MAC in hex, older
     * doors "QD_" + the MAC.
     */
    public enum ProtocolVersion {
        V3, V4;

        public static ProtocolVersion parse(String idOrSsid) {
            return idOrSsid != null && idOrSsid.matches("^QD[A-Z].+") ? V4 : V3;
        }
    }
}
