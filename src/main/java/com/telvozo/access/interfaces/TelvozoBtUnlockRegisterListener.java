/*
 * Receives the outcome of a registration: success, or a failure code string.
 */
package com.telvozo.access.interfaces;

/**
 * 蓝牙注册回调，失败码同 TelvozoBluetoothAccessListener
 */
public interface TelvozoBtUnlockRegisterListener {
    void onSuccess();

    void onFailure(String code);
}
