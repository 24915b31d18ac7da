package com.telvozo.access.interfaces;

import com.telvozo.access.entity.TelvozoGateInfo;

import java.util.List;

/**
 * 开门回调。失败码：10001 蓝牙未开启，10002 超时，10003 未搜索到设备，10005 参数错误，
 * 10006 没有匹配的门禁或门禁拒绝，10008 正在开门
 */
public interface TelvozoBluetoothAccessListener {
    /**
     * @param isUnlock true：门已打开；false：只返回找到的门禁
     */
    void onSuccess(boolean isUnlock, List<TelvozoGateInfo> gates);

    void onFailure(boolean isUnlock, String code);
}
