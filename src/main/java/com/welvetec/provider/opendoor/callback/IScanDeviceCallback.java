package com.welvetec.provider.opendoor.callback;

import com.welvetec.provider.opendoor.bean.ScanResult;

/**
 * description: 扫描设备结果回调接口
 */
public interface IScanDeviceCallback {

    /**
     * description: 单个设备扫描结果回调接口
     *
     * @param scanResult : 单个设备扫描结果
     */
    void onScanResult(ScanResult scanResult);

    /**
     * description: 结束扫描回调
     *
     */
    void onScanFinish();
}
