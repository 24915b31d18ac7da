/*
 * Callback for one door, named by ssid: the result of an open-door attempt with its device type,
 * and the pass records read from it.
 */
package com.welvetec.provider.opendoor.callback.internal;

import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.qdaccess.QDPassRecordEntity;

import java.util.List;

/**
 * description: 设备开门结果回调（内部）
 */
public interface DeviceOpenDoorCallback {

    void onOpenDoorResult(String ssid, int deviceType, QDAccessResult result);

    void onPassRecords(String ssid, List<QDPassRecordEntity> records);
}
