/*
 * Three outcomes: success with the opened gate's address, failure with a code and a message, or
 * several found gates to pick from.
 */
package com.telvozo.access.interfaces;

import com.telvozo.access.entity.TelvozoGateInfo;

import java.util.ArrayList;

/**
 * 插件开门回调
 */
public interface TelvozoBluetoothOperationListener {
    /**
     * @param mac 打开的门禁的蓝牙地址
     */
    void onSuccess(String mac);

    void onFailure(String code, String msg);

    /**
     * 找到多个门禁，未开门
     */
    void onSelect(ArrayList<TelvozoGateInfo> gates);
}
