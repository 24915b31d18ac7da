/*
 * Checks Base64OutputStream by writing bytes through it into a buffer and closing it. The
 * assertions show that option 1 encodes, 0 decodes, and 8 added to 1 puts a line break after the
 * first 76 characters.
 */
package org.talvezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.Test;

public class Base64OutputStreamTest {
    private static byte[] through(byte[] data, int options) throws IOException {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        try (Base64OutputStream out = new Base64OutputStream(sink, options)) {
            out.write(data, 0, data.length);
        }
        return sink.toByteArray();
    }

    @Test
    public void encodesThenDecodesAByteStream() throws IOException {
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        // 200 bytes encode to 268 characters, so the break at index 76 splits them and has to be
        // removed before comparing with the JDK encoder.
        byte[] encoded = through(data, 1 | 8);
        String text = new String(encoded, StandardCharsets.US_ASCII);
        assertEquals('\n', text.charAt(76));
        assertEquals(Base64.getEncoder().encodeToString(data), text.replace("\n", ""));
        assertArrayEquals(data, through(encoded, 0));
    }

    @Test
    public void padsShortTailsAndRefusesBadInput() throws IOException {
        assertEquals("YQ==", new String(through("a".getBytes(), 1), StandardCharsets.US_ASCII));
        assertEquals("ab", new String(through("YWI=".getBytes(), 0), StandardCharsets.US_ASCII));
        // A character outside the alphabet and an unpadded 3-character group both fail with
        // IOException.
        assertThrows(IOException.class, () -> through("YW*=".getBytes(), 0));
        assertThrows(IOException.class, () -> through("YWI".getBytes(), 0));
    }
}
