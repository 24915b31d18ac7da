/*
 * Stand-in for the ChinaUMS unify-pay SDK's MD5 helper (com.chinaums.pppay.unify, not served by any
 * registry): a plain MD5 digest as lower-case hex.
 */
package com.chinaums.pppay.unify;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UnifyMd5 {

    public static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
