package com.welvetec.provider.utils;

import java.util.Locale;

public class ProviderUtils {
    /**
     * The device type by which V4 doors record this phone as the opener.
     */
    private static final int DEVICE_TYPE_PHONE = 1;

    /**
     * A door's id or access point name ("QD_" or "QD" + model letter, then 12 hex digits) or MAC in
     * any case or punctuation, as the MAC "A1:B2:C3:D4:E5:F6". Anything else is returned unchanged.
     */
    public static String toMacAddress(String ssidOrId) {
        if (ssidOrId == null) return null;
        String hex = ssidOrId.replaceFirst("^QD[_A-Z]", "").replaceAll("[:-]", "").toUpperCase(Locale.US);
        if (!hex.matches("[0-9A-F]{12}")) return ssidOrId;
        return hex.replaceAll("(..)(?!$)", "$1:");
    }

    public static int getDeviceType() {
        return DEVICE_TYPE_PHONE;
    }
}
