package org.talvezo;

/**
 * Base64 blocks for Base64OutputStream: 3 bytes to 4 characters and back, standard alphabet.
 * Option bit 1 selects encoding and bit 8 line breaks; neither changes a block.
 */
class Base64Codec {
    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final byte WHITE_SPACE = -5;
    private static final byte INVALID = -9;
    private static final byte EQUALS = -1;
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        java.util.Arrays.fill(DECODE_TABLE, INVALID);
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
        DECODE_TABLE['='] = EQUALS;
        for (char c : new char[] {' ', '\t', '\n', '\r', '\f'}) {
            DECODE_TABLE[c] = WHITE_SPACE;
        }
    }

    private Base64Codec() { }

    /** Character to 6-bit value: 0..63, -1 for '=', -5 for white space, -9 for anything else. */
    static byte[] getDecodeTable(int options) {
        return DECODE_TABLE;
    }

    /** Encodes numSigBytes (1..3) of src into out4, padded with '='; returns out4. */
    static byte[] encodeBlock(byte[] out4, byte[] src, int numSigBytes, int options) {
        int bits = (src[0] & 0xFF) << 16
                | (numSigBytes > 1 ? (src[1] & 0xFF) << 8 : 0)
                | (numSigBytes > 2 ? src[2] & 0xFF : 0);
        for (int i = 0; i < 4; i++) {
            out4[i] = i <= numSigBytes ? ALPHABET[(bits >>> (18 - 6 * i)) & 0x3F] : (byte) '=';
        }
        return out4;
    }

    /** Decodes 4 characters of src at srcOff into dst at dstOff; returns the number of bytes, 1..3. */
    static int decodeBlock(byte[] src, int srcOff, byte[] dst, int dstOff, int options) {
        int bits = 0;
        int chars = 0;
        for (int i = 0; i < 4; i++) {
            byte value = DECODE_TABLE[src[srcOff + i] & 0x7F];
            if (value >= 0) {
                bits |= value << (18 - 6 * i);
                chars++;
            }
        }
        int len = chars - 1;
        for (int i = 0; i < len; i++) {
            dst[dstOff + i] = (byte) (bits >>> (16 - 8 * i));
        }
        return len;
    }
}
