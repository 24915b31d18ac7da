/*
 * Every public method goes through the same byte frame. The generators build the frame with
 * frame() and turn it into hex text or one-char-per-byte text. getQRCodeInfo reverses either form:
 * it checks the length, the head and the XOR byte, then rebuilds the times in milliseconds and the
 * door id.
 */
package com.telvozo.access.utils;

import com.telvozo.access.ble.BleUtils;
import com.telvozo.access.entity.QRCodeInfo;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 门禁二维码：帧为 51，开始时间、结束时间（各 4 字节，秒，高位在前），门禁编号（UTF-8），
 * 前面各字节的异或。generateQRCode 给出帧的十六进制文本；generateQRCodeUtf8 给出每字节一个字符
 * （U+0000 至 U+00FF）的文本，由二维码按 UTF-8 保存。
 */
public class TelvozoQRCodeOperation {
    private static final byte HEAD = 0x51;
    private static final TelvozoQRCodeOperation instance = new TelvozoQRCodeOperation();

    public static TelvozoQRCodeOperation getInstance() {
        return instance;
    }

    /**
     * @param startDate 开始时间（毫秒）
     * @param endDate   结束时间（毫秒）
     */
    public String generateQRCode(String doorId, long startDate, long endDate) {
        return ByteUtils.bytesToString(frame(doorId, startDate, endDate));
    }

    public String generateQRCodeUtf8(String doorId, long startDate, long endDate) {
        return new String(frame(doorId, startDate, endDate), StandardCharsets.ISO_8859_1);
    }

    /**
     * @param qrCode generateQRCode 给出的十六进制文本
     */
    public String generateQRCodeUtf8(String qrCode) {
        return new String(BleUtils.hexToBytes(qrCode), StandardCharsets.ISO_8859_1);
    }

    /**
     * @param hex true：十六进制文本；false：每字节一个字符的文本
     * @return 不是门禁二维码时为 null
     */
    public QRCodeInfo getQRCodeInfo(String qrCode, boolean hex) {
        byte[] frame = hex ? BleUtils.hexToBytes(qrCode) : qrCode.getBytes(StandardCharsets.ISO_8859_1);
        // Ten bytes is the shortest frame: the head, two 4-byte times and the check byte, with an
        // empty door id. The null test covers a failed hex conversion. A wrong head, or a last
        // byte that differs from the XOR of the others, also gives null.
        if (frame == null || frame.length < 10 || frame[0] != HEAD || frame[frame.length - 1] != ByteUtils.checksum(frame, frame.length - 1)) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(frame, 1, 8);
        QRCodeInfo info = new QRCodeInfo();
        // The mask reads the four bytes as unsigned seconds, so 0xFFFFFFFF gives 4294967295 s, not
        // -1, before it becomes milliseconds.
        info.setStartDate((buffer.getInt() & 0xFFFFFFFFL) * 1000);
        info.setEndDate((buffer.getInt() & 0xFFFFFFFFL) * 1000);
        // Bytes from index 9 up to the check byte hold the door id.
        info.setDoorId(new String(Arrays.copyOfRange(frame, 9, frame.length - 1), StandardCharsets.UTF_8));
        return info;
    }

    private static byte[] frame(String doorId, long startDate, long endDate) {
        byte[] door = doorId.getBytes(StandardCharsets.UTF_8);
        // Times are cut to whole seconds and cast to int, so 1500 ms comes back as 1000. The last
        // byte stays zero from allocate until the checksum below fills it.
        byte[] frame = ByteBuffer.allocate(10 + door.length).put(HEAD)
                .putInt((int) (startDate / 1000)).putInt((int) (endDate / 1000)).put(door).array();
        // The checksum covers the head, both times and the door id, the same span getQRCodeInfo
        // recomputes.
        frame[frame.length - 1] = ByteUtils.checksum(frame, frame.length - 1);
        return frame;
    }
}
