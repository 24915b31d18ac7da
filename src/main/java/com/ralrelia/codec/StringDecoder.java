/*
 * Reverses a per-character shift: from each data character it subtracts the matching character of
 * a trailing key, cycling through the key. Any failure surfaces as DecodeException.
 */
package com.ralrelia.codec;

public class StringDecoder {
    private StringDecoder() {

    }
    public static String decode(String decodeStr) throws DecodeException {
        synchronized (StringDecoder.class) {
            return decodeUnchecked(decodeStr);
        }
    }


    private static String decodeUnchecked(String decodeStr) throws DecodeException {
        StringBuilder sb = new StringBuilder();
        try {
            // last hex digit is the key length; the key sits just before it at the end
            int keyLength = Integer.parseInt(decodeStr.substring(decodeStr.length() - 1), 16);
            String key = decodeStr.substring(decodeStr.length() - keyLength - 1);
            String data = decodeStr.substring(0, decodeStr.length() - keyLength - 1);
            for (int i = 0; i < data.length(); i++) {
                // Example: a 10-character input ending in 3 leaves a 6-character data part,
                // shifted by key characters 0, 1, 2, 0, 1, 2. A non-hex last digit or a too-short
                // input throws into the catch.
                sb.append((char)(data.charAt(i) - key.charAt(i % keyLength)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DecodeException();
        }
        return sb.toString();
    }


}
