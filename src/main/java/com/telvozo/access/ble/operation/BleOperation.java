/*
 * Runs one request-and-reply exchange with one gate type on a connected link, with the subclass
 * supplying only the three UUIDs. bind queues the notification subscription and write queues the
 * request frame. handleResponse gathers notification bytes until a frame is complete, then closes
 * the link and posts one event. The reply buffer belongs to the instance, so reset clears leftover
 * bytes before an operation is reused on a new link.
 */
package com.telvozo.access.ble.operation;

import android.os.Handler;

import com.telvozo.access.btsmart.BtSmartService;
import com.telvozo.access.entity.UnlockInfo;
import com.telvozo.access.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * 与一种门禁的通讯：订阅其通知特征值，向写特征值写请求帧，读应答帧
 * （5A，状态：0 完成，1 拒绝，其他 重发；前面各字节的异或），再把结果发给事件 Handler：
 * 0 开门成功，1 无权限，2 重新连接（obj 为 UnlockInfo），与 ble.BleEventHandler 的编号一致。
 */
public abstract class BleOperation {
    private static final byte REPLY_HEAD = 0x5A;
    private static final int EVENT_UNLOCK = 0;
    private static final int EVENT_NO_PERMISSION = 1;
    private static final int EVENT_CONNECT_FAIL = 2;
    /**
     * 订阅请求的编号为 4（失败时 BleLinkHandler 据此记录），写请求为 1
     */
    private static final int REQUEST_NOTIFICATION = 4;
    private static final int REQUEST_WRITE = 1;

    private final UUID service;
    private final UUID writeCharacteristic;
    private final UUID notifyCharacteristic;
    /**
     * 应答可能分几次通知到达
     */
    private final ByteArrayOutputStream reply = new ByteArrayOutputStream();

    BleOperation(UUID service, UUID writeCharacteristic, UUID notifyCharacteristic) {
        this.service = service;
        this.writeCharacteristic = writeCharacteristic;
        this.notifyCharacteristic = notifyCharacteristic;
    }

    public void reset() {
        reply.reset();
    }

    public void bind(BtSmartService btService, Handler linkHandler) {
        btService.requestCharacteristicNotification(REQUEST_NOTIFICATION, service, notifyCharacteristic, linkHandler);
    }

    public void write(BtSmartService btService, byte[] data) {
        btService.writeCharacteristicValue(REQUEST_WRITE, service, writeCharacteristic, data);
    }

    /**
     * 收齐 3 个字节后断开连接并发出结果；帧头或校验不对时重新连接再发。
     */
    public void handleResponse(BtSmartService btService, byte[] data, UnlockInfo unlockInfo, Handler eventHandler) {
        reply.write(data, 0, data.length);
        byte[] frame = reply.toByteArray();
        // Fewer than three bytes means the reply is still arriving; e.g. a 2-byte notification is
        // kept, and the next notification completes the frame.
        if (frame.length < 3) {
            return;
        }
        // The buffer is emptied before the result is known, so a later link starts clean; any
        // bytes after the third are discarded with it.
        reply.reset();
        btService.disconnect();
        // Starting from event 2 means that a wrong head, a failed checksum or a status other than
        // 0 or 1 all post event 2; a valid frame with status 2 is one example.
        int event = EVENT_CONNECT_FAIL;
        if (frame[0] == REPLY_HEAD && frame[2] == ByteUtils.checksum(frame, 2)) {
            if (frame[1] == 0) {
                event = EVENT_UNLOCK;
            } else if (frame[1] == 1) {
                event = EVENT_NO_PERMISSION;
            }
        }
        eventHandler.obtainMessage(event, unlockInfo).sendToTarget();
    }
}
