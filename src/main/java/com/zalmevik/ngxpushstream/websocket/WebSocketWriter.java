/*
 * Sends outgoing WebSocket traffic on one looper thread. forward() posts any object as a Message,
 * and handleMessage writes it to the SocketChannel. A ClientHandshake becomes the HTTP upgrade
 * request with a fresh random key. Ping, Pong and Close each become one masked control frame, and
 * other objects are ignored. Write errors are logged, not rethrown, so whoever called forward()
 * never learns of them.
 */
package com.zalmevik.ngxpushstream.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.zalmevik.ngxpushstream.log.NgxPushStreamLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/** Sends what forward() is given on its looper's thread: the handshake request and control frames. */
public class WebSocketWriter extends Handler {
    private final SocketChannel mChannel;
    /**
     * Supplies the 16-byte handshake key and each frame's 4-byte mask.
     */
    private final SecureRandom mRandom = new SecureRandom();

    public WebSocketWriter(Looper looper, SocketChannel channel, WebSocketOptions options) {
        super(looper);
        mChannel = channel;
    }

    public void forward(Object message) {
        // what is always 0; handleMessage tells the messages apart by the class of obj.
        sendMessage(obtainMessage(0, message));
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (msg.obj instanceof WebSocketMessage.ClientHandshake) {
                WebSocketMessage.ClientHandshake hs = (WebSocketMessage.ClientHandshake) msg.obj;
                // Sec-WebSocket-Key is 16 random bytes in base64 with no line wrap, which makes 24
                // characters.
                byte[] key = new byte[16];
                mRandom.nextBytes(key);
                String request = "GET " + hs.mPath + " HTTP/1.1\r\n"
                        + "Host: " + hs.mHost + "\r\n"
                        + "Upgrade: WebSocket\r\n"
                        + "Connection: Upgrade\r\n"
                        + "Sec-WebSocket-Key: " + Base64.encodeToString(key, Base64.NO_WRAP) + "\r\n"
                        + "Sec-WebSocket-Version: 13\r\n\r\n";
                write(request.getBytes(StandardCharsets.UTF_8));
            } else if (msg.obj instanceof WebSocketMessage.Ping) {
                sendFrame(9, ((WebSocketMessage.Ping) msg.obj).mPayload);
            } else if (msg.obj instanceof WebSocketMessage.Pong) {
                sendFrame(10, ((WebSocketMessage.Pong) msg.obj).mPayload);
            } else if (msg.obj instanceof WebSocketMessage.Close) {
                int code = ((WebSocketMessage.Close) msg.obj).mCode;
                // The close body is the 2-byte status code, high byte first; for example, 1000
                // gives 0x03 then 0xE8.
                sendFrame(8, new byte[] {(byte) (code >> 8), (byte) code});
            }
        } catch (IOException e) {
            NgxPushStreamLog.e("ngxpushclient", "WebSocketWriter: " + e.getMessage());
        }
    }

    /**
     * One final frame, masked as RFC 6455 requires of a client; control frames carry at most 125
     * bytes, so the 7-bit length suffices.
     */
    private void sendFrame(int opcode, byte[] payload) throws IOException {
        int len = payload == null ? 0 : payload.length;
        // 2 header bytes plus 4 mask bytes plus the payload; for example, a 2-byte close body
        // makes an 8-byte frame.
        ByteBuffer frame = ByteBuffer.allocate(6 + len);
        // FIN bit plus opcode: ping 0x89, pong 0x8A, close 0x88.
        frame.put((byte) (0x80 | opcode));
        frame.put((byte) (0x80 | len));
        byte[] key = new byte[4];
        mRandom.nextBytes(key);
        frame.put(key);
        for (int i = 0; i < len; i++) {
            // Each payload byte is XORed with mask byte i mod 4, so the server can unmask the
            // payload with the key sent just before it.
            frame.put((byte) (payload[i] ^ key[i % 4]));
        }
        write(frame.array());
    }

    private void write(byte[] data) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // SocketChannel.write may take fewer bytes than remain, so it is repeated until the buffer
        // is empty.
        while (buffer.hasRemaining()) {
            mChannel.write(buffer);
        }
    }
}
