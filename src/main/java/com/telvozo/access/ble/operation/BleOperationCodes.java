/*
 * Maps advertised services and replying characteristics to a gate type, so the connect and reply
 * steps agree on what a device is. Type 1 is tested first, so a device that advertises both
 * services counts as type 1. The results 0 and -1 are the cases with no operation.
 */
package com.telvozo.access.ble.operation;

import java.util.List;
import java.util.UUID;

/**
 * 门禁类型与服务：类型 1 广播 16 位服务 FFF0（写 FFF1，通知 FFF4），
 * 类型 2 广播 128 位服务 6E400001-…（写 6E400002，通知 6E400003）
 */
public class BleOperationCodes {
    static final UUID TYPE1_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID TYPE1_WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID TYPE1_NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    static final UUID TYPE2_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID TYPE2_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID TYPE2_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * @return 广播的服务所属的门禁类型，都不是时为 0
     */
    public static byte fromUuids(List<UUID> uuids) {
        if (uuids.contains(TYPE1_SERVICE)) {
            return 1;
        }
        if (uuids.contains(TYPE2_SERVICE)) {
            return 2;
        }
        return 0;
    }

    /**
     * @return 发来应答的特征值所属的门禁类型，不是门禁应答时为 -1
     */
    public static byte fromCharacteristic(UUID service, UUID characteristic) {
        // Both UUIDs must match; the type 1 notify characteristic found under the type 2 service
        // gives -1.
        if (TYPE1_SERVICE.equals(service) && TYPE1_NOTIFY.equals(characteristic)) {
            return 1;
        }
        if (TYPE2_SERVICE.equals(service) && TYPE2_NOTIFY.equals(characteristic)) {
            return 2;
        }
        return -1;
    }
}
