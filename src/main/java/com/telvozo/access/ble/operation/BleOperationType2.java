/*
 * Supplies the type 2 service, write and notify UUIDs; framing and reply parsing come entirely
 * from the base class.
 */
package com.telvozo.access.ble.operation;

/**
 * 类型 2 门禁：服务 6E400001-B5A3-F393-E0A9-E50E24DCCA9E
 */
public class BleOperationType2 extends BleOperation {
    public BleOperationType2() {
        super(BleOperationCodes.TYPE2_SERVICE, BleOperationCodes.TYPE2_WRITE, BleOperationCodes.TYPE2_NOTIFY);
    }
}
