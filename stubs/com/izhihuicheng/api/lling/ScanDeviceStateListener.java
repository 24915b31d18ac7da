/* LLing door SDK (no registry serves it): the progress of a scan for doors. */
package com.izhihuicheng.api.lling;

public interface ScanDeviceStateListener {
    void onFoundDevice(String key, String deviceCode, int signal, int scanType);

    void onScanFaild(int errCode, int scanType, String key, String deviceCode, String detail);

    void onScanComplete(int scanType);
}
