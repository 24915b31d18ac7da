package testutil;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Door keys in the formats the LLing key readers take, made from their plain JSON text. */
public final class LLingKeys {
    private LLingKeys() { }

    /** A V3 key as the stand-in doors issue it: DES under their system key, the issue time after a comma. */
    public static String v3(String json) throws Exception {
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("LLdoor01".getBytes(StandardCharsets.US_ASCII), "DES"));
        return HexFormat.of().formatHex(des.doFinal((json + ",1700000000").getBytes(StandardCharsets.UTF_8)));
    }

    /** A V2 key in StringDecoder's form: each character shifted by a key, then the key and its length. */
    public static String v2(String json) {
        String key = "k3y";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < json.length(); i++) {
            sb.append((char) (json.charAt(i) + key.charAt(i % key.length())));
        }
        return sb.append(key).append(key.length()).toString();
    }
}
