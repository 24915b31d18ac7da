/*
 * Builds the unlock request from the user id and reports a single open-door result per answer.
 * Only an answer of exactly "OK", after trimming, counts as opened; any other text is reported as
 * ERROR_OPEN_DOOR_FAILURE.
 */
package com.welvetec.provider.component;

import com.welvetec.opendoor.core.DeviceHandler;
import com.welvetec.provider.opendoor.bean.DeviceConstants;
import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.provider.opendoor.bean.QDevice;
import com.welvetec.provider.opendoor.callback.internal.DeviceOpenDoorCallback;
import com.welvetec.provider.utils.ProviderUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * description: 开门：请求 "OPEN <用户ID>"，门开了应答 "OK"，否则应答其他内容
 */
public class UnlockHandler implements DeviceHandler {
    private final long appUserId;
    private final DeviceOpenDoorCallback callback;

    /**
     * @param connectType 连接方式：1 蓝牙，2 WiFi
     */
    public UnlockHandler(int connectType, long appUserId, List<QDevice> devices, DeviceOpenDoorCallback callback) {
        this.appUserId = appUserId;
        this.callback = callback;
    }

    @Override
    public byte[] request() {
        // For example, user id 42 sends the UTF-8 bytes of "OPEN 42".
        return ("OPEN " + appUserId).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void onResponse(String mac, byte[] response) {
        boolean opened = "OK".equals(new String(response, StandardCharsets.UTF_8).trim());
        // The device type is added only when the reported id matches the V4 name form "QD" plus a
        // capital letter; otherwise 0 is sent. Over WiFi that id is the SSID.
        callback.onOpenDoorResult(ProviderUtils.toMacAddress(mac),
                DeviceConstants.ProtocolVersion.parse(mac) == DeviceConstants.ProtocolVersion.V4
                        ? ProviderUtils.getDeviceType() : 0,
                opened ? QDAccessResult.SUCCESS : QDAccessResult.ERROR_OPEN_DOOR_FAILURE);
    }
}
