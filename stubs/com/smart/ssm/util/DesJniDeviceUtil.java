/*
 * Stand-in for the LLing door SDK's native key decoder (no registry serves it). It decodes the V3 keys of the
 * stand-in door (standin.LLingDoor): the hex text of the key's plain text under DES/ECB/PKCS5 with the stand-in
 * doors' 8-byte system key. A key it cannot decode gives "".
 */
package com.smart.ssm.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesJniDeviceUtil {
    private static final byte[] SYSTEM_KEY = "LLdoor01".getBytes(StandardCharsets.US_ASCII);

    public static String decode(String key) {
        try {
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SYSTEM_KEY, "DES"));
            return new String(des.doFinal(HexFormat.of().parseHex(key)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
