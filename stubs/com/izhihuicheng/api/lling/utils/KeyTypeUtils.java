/*
 * LLing door SDK (no registry serves it): a V3 key is the hex text of whole 8-byte DES blocks; a V2 key is
 * StringDecoder's shifted text, which is never plain hex.
 */
package com.izhihuicheng.api.lling.utils;

public class KeyTypeUtils {
    public static boolean isV3Key(String key) {
        return key.length() % 16 == 0 && key.matches("[0-9A-Fa-f]+");
    }
}
