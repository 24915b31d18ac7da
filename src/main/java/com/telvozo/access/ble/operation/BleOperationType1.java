/*
 * Uses the type 1 UUID triple; framing and reply handling are inherited unchanged.
 */
package com.telvozo.access.ble.operation;

/**
 * 类型 1 门禁：服务 FFF0
 */
public class BleOperationType1 extends BleOperation {
    public BleOperationType1() {
        super(BleOperationCodes.TYPE1_SERVICE, BleOperationCodes.TYPE1_WRITE, BleOperationCodes.TYPE1_NOTIFY);
    }
}
