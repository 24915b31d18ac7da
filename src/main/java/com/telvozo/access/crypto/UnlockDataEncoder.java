/*
 * Builds the 11-byte request frame for a gate from a card number and a use type, through one
 * shared instance.
 */
package com.telvozo.access.crypto;

import com.telvozo.access.utils.ByteUtils;

import java.nio.ByteBuffer;

/**
 * 门禁请求帧：A5，用途（0 开门，1 注册卡号），卡号（8 字节，高位在前），前面各字节的异或
 */
public class UnlockDataEncoder {
    public static final byte HEAD = (byte) 0xA5;
    public static final int USE_REGISTER = 1;
    private static final UnlockDataEncoder instance = new UnlockDataEncoder();

    public static UnlockDataEncoder getInstance() {
        return instance;
    }

    /**
     * @return 请求帧；卡号不大于 0 时为 null
     */
    public byte[] encode(long cardId, int useType) {
        if (cardId <= 0) {
            return null;
        }
        // ByteBuffer writes big-endian by default, which puts the high byte of the card number
        // first. The cast keeps only the low byte of useType, so 256 would be sent as 0. Byte 10
        // is left zero for the checksum.
        byte[] frame = ByteBuffer.allocate(11).put(HEAD).put((byte) useType).putLong(cardId).array();
        frame[10] = ByteUtils.checksum(frame, 10);
        return frame;
    }
}
