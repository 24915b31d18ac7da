package com.welvetec.provider.opendoor.callback;

import com.welvetec.provider.opendoor.bean.QDAccessResult;

/**
 * description: 开门结果回调接口
 */
public interface IOpenDoorCallback {

    /**
     * description: 开门结果回调
     *
     * @param macAddress : 设备的mac地址
     * @param result : 开门的结果
     */
    void onOpenDoorResult(String macAddress, QDAccessResult result);
}
