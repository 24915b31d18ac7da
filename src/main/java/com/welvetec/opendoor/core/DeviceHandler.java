/*
 * Implemented by UnlockHandler and StandaloneCardHandler; BleTask, WifiTask and WifiConnector call
 * it.
 */
package com.welvetec.opendoor.core;

/**
 * description: 与一台设备的一问一答：任务连上设备后发送request()，设备的应答交给onResponse。
 * 应答与请求都是一行UTF-8文本。
 */
public interface DeviceHandler {

    byte[] request();

    void onResponse(String mac, byte[] response);
}
