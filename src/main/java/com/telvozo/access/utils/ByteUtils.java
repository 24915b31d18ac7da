/*
 * Turns bytes into uppercase hexadecimal text and computes an XOR check byte;
 * TelvozoQRCodeOperation uses both for its frames.
 */
package com.telvozo.access.utils;

/**
 * 字节工具
 */
public class ByteUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 十六进制文本，如 {0x01, (byte) 0xFF} 得到 "01FF"
     */
    public static String bytesToString(byte[] data) {
        StringBuilder text = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The shift sign-extends a negative byte, so the 0x0F mask is needed: for (byte) 0xFF
            // both lookups pick index 15, giving "FF".
            text.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return text.toString();
    }

    /**
     * 校验字节：前 length 个字节的异或
     */
    public static byte checksum(byte[] data, int length) {
        byte sum = 0;
        // length must not exceed data.length or the loop throws; a length of 0 gives 0.
        for (int i = 0; i < length; i++) {
            sum ^= data[i];
        }
        return sum;
    }
}
