/*
 * Runs a blocking WebSocket client over a SocketChannel: start() connects, launches a writer
 * thread for outgoing frames, queues the HTTP upgrade request and then blocks in reading() until
 * the connection ends. reading() appends socket bytes to one frame buffer and drains it through
 * consumeData(), which first strips the HTTP upgrade response and then parses server frames one at
 * a time, compacting the buffer after each so the next one starts at index 0. Complete text
 * messages, possibly reassembled from fragments, go to the NgxMessageParser, and pings are
 * answered with pongs through the writer. The read loop only ends by exception, so callers learn
 * of closes and losses by catching NgxPushDisconnectedException or WebSocketException.
 */
package com.zalmevik.ngxpushstream.websocket;

import android.os.HandlerThread;
import android.os.Looper;
import android.util.Pair;

import com.zalmevik.ngxpushstream.NgxMessageParser;
import com.zalmevik.ngxpushstream.exception.NgxPushConnectException;
import com.zalmevik.ngxpushstream.exception.NgxPushDisconnectedException;
import com.zalmevik.ngxpushstream.log.NgxPushStreamLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;

public class WebSocketClient {
    /**
     * True while a text message is being assembled, from its first frame until its final frame is
     * delivered; checkHeader() uses it to decide whether a continuation frame is allowed.
     */
    private boolean mInsideMessage = false;
    private NgxMessageParser msgParser = null;
    private WebSocketOptions mOptions = new WebSocketOptions();
    private Utf8Validator mUtf8Validator = new Utf8Validator();
    /**
     * Collects the payloads of a text message's fragments until the final frame; its initial size
     * comes from the default options, and setOption does not replace it.
     */
    private NoCopyByteArrayOutputStream mMessagePayload = new NoCopyByteArrayOutputStream(mOptions.getMaxMessagePayloadSize());
    /**
     * Holds raw socket bytes; every parse reads absolute indices from 0, so each consumed
     * handshake or frame is compacted away. The extra 14 bytes fit the longest frame header, 2
     * base bytes plus 8 extended-length bytes plus a 4-byte mask key, in front of a maximum-size
     * payload.
     */
    private ByteBuffer mFrameBuffer = ByteBuffer.allocateDirect(mOptions.getMaxFramePayloadSize() + 14);

    /**
     * Created per connection by createWriter(); reading() also uses it to send pings and pongs.
     */
    private WebSocketWriter mWriter;
    private SocketChannel channel;
    private HandlerThread mWriterThread;

    /**
     * Header of the frame being assembled; null means the next buffered bytes start a new header,
     * non-null means only the rest of the payload is awaited.
     */
    private FrameHeader mFrameHeader;

    private static final int STATE_CLOSED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CLOSING = 2;
    private static final int STATE_OPEN = 3;

    /**
     * Set to CONNECTING by reading(), to OPEN once the upgrade response is consumed, and to CLOSED
     * if the server refuses the upgrade; consumeData() dispatches on it.
     */
    private int mState;

    /**
     * The frame buffer is sized anew for the options' largest frame; the message buffer grows as
     * needed.
     */
    public void setOption(WebSocketOptions options) {
        mOptions = options;
        mFrameBuffer = ByteBuffer.allocateDirect(mOptions.getMaxFramePayloadSize() + 14);
    }

    /**
     * Returns at once if a channel is already connected. Otherwise it connects and stays in
     * reading() until the connection ends by exception; connect and socket-option failures surface
     * as NgxPushConnectException.
     */
    public void start(URI uri, NgxMessageParser messageParser) throws NgxPushConnectException, NgxPushDisconnectedException, WebSocketException {
        if((channel != null) && channel.isConnected()) {
            NgxPushStreamLog.e("ngxpushclient", "Has been connected.");
            return;
        }

        msgParser = messageParser;

        try {
            // reading() closes the channel on exit without clearing the field, so a closed channel
            // is replaced here rather than reused.
            if ((channel == null) || !channel.isOpen()) {
                channel = SocketChannel.open();
            }
            channel.connect(new InetSocketAddress(uri.getHost(), uri.getPort()));
        } catch (IOException e) {
            NgxPushStreamLog.e("ngxpushclient", e.getMessage());
            throw new NgxPushConnectException(e.getMessage());
        }

        try {
            // Both settings come from the current options, so setOption must be called before
            // start() to affect them.
            channel.socket().setSoTimeout(mOptions.getSocketReceiveTimeout());
            channel.socket().setTcpNoDelay(mOptions.getTcpNoDelay());
        } catch (SocketException e) {
            throw new NgxPushConnectException(e.getMessage());
        }

        if (channel.isConnected()) {
            // The writer must exist before the handshake is queued, and the handshake is queued
            // before reading() starts, so the server's response is the first data read.
            createWriter();
            // The Host value is host:port and the request path is the whole URI string.
            WebSocketMessage.ClientHandshake hs = new WebSocketMessage.ClientHandshake(uri.getHost() + ":" + uri.getPort());
            hs.mPath = uri.toString();

            NgxPushStreamLog.d("ngxpushclient", uri.toString());
            mWriter.forward(hs);

            reading();
        }
    }

    /**
     * Queues a normal close with code 1000, lets the writer drain and exit, waits for its thread,
     * then closes the channel so the read loop in reading() fails with a disconnect.
     */
    public void stop() throws IOException {

        NgxPushStreamLog.d("ngxpushclient", "Stop websoket method");
        if (mWriter != null) {
            mWriter.forward(new WebSocketMessage.Close(1000));

            if (mWriterThread != null) {
                Looper looper = mWriterThread.getLooper();
                if (looper != null) {
                    // the close frame posted above still goes out before the writer ends
                    looper.quitSafely();
                }
                try {
                    // Waiting for the writer thread means the close frame has been handled by the
                    // writer before the channel is closed below.
                    mWriterThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can still see the interruption.
                    Thread.currentThread().interrupt();
                }
            }
            mWriterThread = null;
            mWriter = null;
        }

        // Only a connected channel is closed and cleared here; one already closed by reading()
        // stays in the field.
        if ((channel != null) && channel.isConnected()) {
            channel.close();
            channel = null;
        }
    }

    /**
     * Each read appends at mFrameBuffer's position, and consumeData() is then called until it
     * reports no further progress. End of stream, socket errors and protocol errors all leave as
     * exceptions, and the channel is closed on the way out.
     */
    private void reading() throws NgxPushDisconnectedException, WebSocketException {
        mState = STATE_CONNECTING;
        try {
            // Resetting all parse state keeps bytes from an earlier connection from being taken as
            // this one's handshake or frames.
            mFrameBuffer.clear();
            mFrameHeader = null;
            mInsideMessage = false;
            mMessagePayload.reset();
            boolean next = true;

            ReadableByteChannel byte_channel = Channels.newChannel(channel.socket().getInputStream());
            while (next) {
                int len = byte_channel.read(mFrameBuffer);

                // A read of zero bytes sends a ping instead of being treated as end of stream.
                if (len == 0)
                {
                    WebSocketMessage.Ping ping = new WebSocketMessage.Ping();
                    mWriter.forward(ping);
                    NgxPushStreamLog.d("ngxpushclient", "ws send ping to server");
                }

                if (len > 0) {
                    // One read can hold the handshake and several frames; each call handles one
                    // step (handshake, header or whole frame) and returns true while buffered
                    // bytes may allow another.
                    while (consumeData()) {}
                } else if (len < 0) {
                    next = false;
                    throw new NgxPushDisconnectedException("ConnectionLost");
                }
            }
        } catch (WebSocketException e) {
            NgxPushStreamLog.e("ngxpushclient", "WebSocketException:" + e.getMessage());
            throw e;
        } catch (SocketException e) {
            NgxPushStreamLog.e("ngxpushclient", "SocketException:" + e.getMessage());
            throw new NgxPushDisconnectedException(e.getMessage());
        } catch (IOException e) {
            NgxPushStreamLog.e("ngxpushclient", "IOException:" + e.getMessage());
            throw new NgxPushDisconnectedException("IOException->ConnectionLost");
        } finally {
            // The channel is closed on every exit, and start() then opens a new one.
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    throw new NgxPushDisconnectedException("channel close->ConnectionLost");
                }
            }
        }
    }

    /**
     * Before the upgrade response is consumed only the handshake parser runs, and after it frame
     * parsing. CLOSED consumes nothing, which stops the drain loop.
     */
    private boolean consumeData() throws WebSocketException, IOException, NgxPushDisconnectedException {
        switch (mState) {
            case STATE_CLOSED:
                return false;

            case STATE_CONNECTING:
                return processHandshake();

            case STATE_CLOSING:
            case STATE_OPEN:
                return processData();

            default:
                return false;
        }
    }

    /**
     * Peeks the header at index 0 without moving the position, so a header that is still
     * incomplete is simply parsed again after the next read. Once it is stored in mFrameHeader,
     * later calls wait for the payload in processContinueData(). Example: bytes 0x81 0x05 give fin
     * true, opcode 1, unmasked, payload 5, header length 2 and total length 7, and true is
     * returned only once 7 bytes are buffered.
     */
    private boolean processInitData() throws WebSocketException {
        if (mFrameBuffer.position() < 2) {
            return false;
        } else {
            // peek at frame header ..
            byte b0 = mFrameBuffer.get(0);
            boolean fin = (b0 & 0x80) != 0;
            int rsv = (b0 & 0x70) >> 4;
            int opcode = b0 & 0x0f;

            byte b1 = mFrameBuffer.get(1);
            boolean masked = (b1 & 0x80) != 0;
            int payload_len1 = b1 & 0x7f;

            // Validation needs only the first two bytes, so it runs before the extended length
            // bytes are known to be present.
            checkHeader(rsv, fin, masked, opcode, payload_len1);

            int headerLen = getHeadLen(payload_len1);
            // The header is not fully buffered yet; mFrameHeader stays null so the next call
            // starts over.
            if (headerLen == -1) {
                return false;
            }

            long payload_len = getRealLen(payload_len1);

            mFrameHeader = new FrameHeader();
            mFrameHeader.mOpcode = opcode;
            mFrameHeader.mFin = fin;
            mFrameHeader.mReserved = rsv;
            // getRealLen() has already capped the length at the int-valued maximum frame payload
            // size, so the cast keeps the value.
            mFrameHeader.mPayloadLen = (int) payload_len;
            mFrameHeader.mHeaderLen = headerLen;
            mFrameHeader.mTotalLen = mFrameHeader.mHeaderLen + mFrameHeader.mPayloadLen;

            // A zero-length payload is complete at once, because the header bytes are already
            // buffered.
            return (mFrameHeader.mPayloadLen == 0) || (mFrameBuffer.position() >= mFrameHeader.mTotalLen);
        }
    }

    /**
     * A 7-bit length under 126 means a 2-byte header, 126 adds a 16-bit length (4 bytes) and 127
     * adds a 64-bit length (10 bytes); -1 is returned while fewer bytes are buffered.
     */
    private int getHeadLen(int payload_len1) throws WebSocketException {
        int header_len = 0;

        if (payload_len1 < 126) {
            header_len = 2;
        }
        else if (payload_len1 == 126) {
            header_len = 2 + 2;
        }
        else if (payload_len1 == 127) {
            header_len = 2 + 8;
        }
        else {
            throw new WebSocketException("Sever return the error response");
        }
        if (mFrameBuffer.position() < header_len) {
            return -1;
        }
        return header_len;
    }

    /**
     * Reads the extended length big-endian from byte 2 onward. Rejects encodings longer than
     * needed, a 64-bit length with its top bit set, and any payload above the frame limit.
     * Example: 0x01 0x00 after a 126 marker gives 256, while 0x00 0x7D gives 125 and is rejected
     * because it fits the 7-bit field.
     */
    private long getRealLen(int payload_len1) throws WebSocketException {
        long payload_len = 0L;

        if (payload_len1 == 126) {
            payload_len = ((mFrameBuffer.get(2) & 0xff) << 8) | (mFrameBuffer.get(3) & 0xff);

            if (payload_len < 126) {
                throw new WebSocketException("invalid data frame length (not using minimal length encoding)");
            }
        } else if (payload_len1 == 127) {
            if ((mFrameBuffer.get(2) & 0x80) != 0) {
                throw new WebSocketException("invalid data frame length (> 2^63)");
            }
            payload_len = (((long) (mFrameBuffer.get(2) & 0xff)) << 56) |
                    (((long) (mFrameBuffer.get(3) & 0xff)) << 48) |
                    (((long) (mFrameBuffer.get(4) & 0xff)) << 40) |
                    (((long) (mFrameBuffer.get(5) & 0xff)) << 32) |
                    (((long) (mFrameBuffer.get(6) & 0xff)) << 24) |
                    (((long) (mFrameBuffer.get(7) & 0xff)) << 16) |
                    (((long) (mFrameBuffer.get(8) & 0xff)) << 8) |
                    (mFrameBuffer.get(9) & 0xff);

            if (payload_len < 65536) {
                throw new WebSocketException("invalid data frame length (not using minimal length encoding)");
            }
        } else {
            payload_len = payload_len1;
        }

        if (payload_len > mOptions.getMaxFramePayloadSize()) {
            throw new WebSocketException("frame payload too large");
        }

        return payload_len;
    }

    /**
     * Frames from the server must have no reserved bits set and no mask. Control frames must be
     * unfragmented, carry at most 125 payload bytes and use opcode 8, 9 or 10, and data frames
     * must use opcode 0, 1 or 2. A continuation is accepted only while a text message is open, and
     * a new data frame only when none is.
     */
    private void checkHeader(int rsv, boolean fin, boolean masked, int opcode, int payload_len) throws WebSocketException {
        if (rsv != 0) {
            throw new WebSocketException("RSV != 0 and no extension negotiated");
        }
        if (masked) {
            throw new WebSocketException("masked server frame");
        }

        if (opcode > 7) {
            // control frame
            if (!fin) {
                throw new WebSocketException("fragmented control frame");
            }
            if (payload_len > 125) {
                throw new WebSocketException("control frame with payload length > 125 octets");
            }
            if ((opcode == 8) || (opcode == 9) || (opcode == 10)) {
                // Close, Ping, Pong
            } else {
                // 3-7, 11-15 RESERVED
                throw new WebSocketException("control frame using reserved opcode " + opcode);
            }
            // A close payload is either empty or starts with a 2-byte code, so a length of 1 is
            // rejected.
            if (opcode == 8 && (payload_len == 1)) {
                throw new WebSocketException("received close control frame with payload len 1");
            }
        } else {
            // message frame
            if ((opcode == 0) || (opcode == 1) || (opcode == 2)) {
            } else {
                // 3-7 RESERVED
                throw new WebSocketException("data frame using reserved opcode " + opcode);
            }
            if (!mInsideMessage && (opcode == 0)) {
                throw new WebSocketException("received continuation data frame outside fragmented message");
            }
            if (mInsideMessage && (opcode != 0)) {
                throw new WebSocketException("received non-continuation data frame while inside fragmented message");
            }
        }
    }

    /**
     * Decodes the optional close code and UTF-8 reason, then always throws
     * NgxPushDisconnectedException, which unwinds reading() and closes the channel; without a
     * 2-byte code it reports 1005. Example: 0x03 0xE8 gives 3 * 256 + 232 = 1000, which is
     * accepted, while 0x03 0xEC gives 1004, which lies in 1000-2999 but is not in the allowed
     * list.
     */
    private void processClose(byte[] payload) throws UnsupportedEncodingException, NgxPushDisconnectedException {
        int close_code = 1005;
        String close_reason = null;
        if (mFrameHeader.mPayloadLen >= 2) {
            close_code = (payload[0] & 0xff) * 256 + (payload[1] & 0xff);

            // check close code:
            // - 1000-2999: defined/registered
            // - 3000-3999: for iana
            // - 4000-4999: for private use
            if (close_code < 1000 || (close_code >= 1000 && close_code <= 2999 &&
                    close_code != 1000 && close_code != 1001 && close_code != 1002 &&
                    close_code != 1003 && close_code != 1007 && close_code != 1008 &&
                    close_code != 1009 && close_code != 1010 && close_code != 1011) ||
                    close_code >= 5000) {
                throw new NgxPushDisconnectedException("invalid close code " + close_code);
            }
            // parse and check close reason
            if (mFrameHeader.mPayloadLen > 2) {
                byte ra[] = new byte[mFrameHeader.mPayloadLen - 2];
                System.arraycopy(payload, 2, ra, 0, mFrameHeader.mPayloadLen - 2);
                // A fresh validator keeps this check apart from mUtf8Validator, which may hold the
                // state of a text message in progress.
                Utf8Validator val = new Utf8Validator();
                val.validate(ra);
                if (!val.isValid()) {
                    throw new NgxPushDisconnectedException("invalid close reasons (not UTF-8)");
                } else {
                    close_reason = new String(ra, "UTF-8");
                }
            }
        }

        // when we are here, close is valid
        throw new NgxPushDisconnectedException("Closed, code is " + close_code+" and reason is " + close_reason);
    }

    /**
     * Appends one text or continuation frame and, on the final frame, decodes the whole message
     * and hands it to msgParser. The validator is reset only on the first fragment, so it checks
     * the bytes incrementally across fragments, and isValid() at the end catches a code point cut
     * off at the end of the message.
     */
    private void processRealTextMessage(byte[] payload) throws WebSocketException, IOException {
        if (!mInsideMessage) {
            mInsideMessage = true;
            if (mOptions.getValidateIncomingUtf8()) {
                mUtf8Validator.reset();
            }
        }

        if (payload != null) {

            // The limit applies to the whole reassembled message, not just this frame.
            if ((mMessagePayload.size() + payload.length) > mOptions.getMaxMessagePayloadSize()) {
                throw new WebSocketException("message payload too large");
            }

            if (mOptions.getValidateIncomingUtf8() && !mUtf8Validator.validate(payload)) {
                throw new WebSocketException("invalid UTF-8 in text message payload");
            }

            mMessagePayload.write(payload);
        }

        if (mFrameHeader.mFin) {
            if (mOptions.getValidateIncomingUtf8() &&
                    !mUtf8Validator.isValid()) {
                throw new WebSocketException("UTF-8 text message payload ended within Unicode code point");
            }

            String msg = new String(mMessagePayload.toByteArray(), "UTF-8");

            NgxPushStreamLog.d("ngxpushclient", "Receive message is:" + msg);
            msgParser.onTextMessage(msg);

            // If an exception is thrown before this point, both stay set until reading() resets
            // them for the next connection.
            mInsideMessage = false;
            mMessagePayload.reset();
        }
    }

    /**
     * Copies the payload out and compacts the buffer before acting on the opcode. Close ends the
     * connection through processClose(), a ping gets a pong echoing its payload, and text and
     * continuation frames go to processRealTextMessage(); binary and pong frames are consumed with
     * no further action. Returns true when bytes of a following frame remain.
     */
    private boolean processContinueData() throws WebSocketException, IOException, NgxPushDisconnectedException {
        if (mFrameBuffer.position() < mFrameHeader.mTotalLen) {
            return false;
        }

        byte[] payload = null;
        // The position counts the buffered bytes; restoring it as the limit lets compact() keep
        // exactly the bytes after this frame.
        int save_pos = mFrameBuffer.position();

        if (mFrameHeader.mPayloadLen > 0) {
            payload = new byte[mFrameHeader.mPayloadLen];
            mFrameBuffer.position(mFrameHeader.mHeaderLen);
            mFrameBuffer.get(payload, 0, mFrameHeader.mPayloadLen);
        }

        // Example: with 10 bytes buffered and a 7-byte frame, position 7 and limit 10 leave 3
        // bytes, which compact() moves to indices 0-2, leaving position 3 and the limit back at
        // capacity.
        mFrameBuffer.position(mFrameHeader.mTotalLen);
        mFrameBuffer.limit(save_pos);
        mFrameBuffer.compact();

        // process now
        if (mFrameHeader.mOpcode == 8) {
            processClose(payload);
        } else if (mFrameHeader.mOpcode == 9) {
            NgxPushStreamLog.d("ngxpushclient", "Receive a ping");
            // process PING
            WebSocketMessage.Pong pong = new WebSocketMessage.Pong();
            pong.mPayload = payload;
            mWriter.forward(pong);

        } else if ((mFrameHeader.mOpcode == 1) || (mFrameHeader.mOpcode == 0)) { // a text frame or its continuation
            processRealTextMessage(payload);
        }

        // With the header cleared, the next consumeData() parses a new header.
        mFrameHeader = null;
        return (mFrameBuffer.position() > 0);
    }

    private boolean processData() throws WebSocketException, IOException, NgxPushDisconnectedException {
        if (mFrameHeader == null) {
            return processInitData();
        } else {
            return processContinueData();
        }
    }

    /**
     * Waits for the blank line (CR LF CR LF) that ends the HTTP upgrade response, checks the
     * status and discards everything through that line. A status of 300 or more sets CLOSED and
     * throws with the reason phrase, or for 400 with the rest of the buffered response. Otherwise
     * the state becomes OPEN and true is returned if frame bytes arrived along with the headers.
     */
    private boolean processHandshake() throws WebSocketException {
        boolean res = false;

        int end;
        boolean found = false;
        // end stops at the first byte of the first CR LF CR LF, so end + 4 is where frame data
        // begins.
        for (end = 0; end <= mFrameBuffer.position() - 4; ++end) {
            if (mFrameBuffer.get(end + 0) == 0x0d &&
                    mFrameBuffer.get(end + 1) == 0x0a &&
                    mFrameBuffer.get(end + 2) == 0x0d &&
                    mFrameBuffer.get(end + 3) == 0x0a) {
                found = true;
                break;
            }
        }
        if (!found) {
            // HTTP headers not yet completely received
            return res;
        }

        int save_pos = mFrameBuffer.position();
        String header = null;
        boolean upgradeRefused = false;
        // an HTTP status of 300 or above means the upgrade was refused
        if (mFrameBuffer.get(0) == 'H' &&
                mFrameBuffer.get(1) == 'T' &&
                mFrameBuffer.get(2) == 'T' &&
                mFrameBuffer.get(3) == 'P') {
            // Reached only when the response starts with HTTP; any other start skips the status
            // check and is treated as accepted.
            try {
                Pair<Integer, String> statusLine = parseHttpStatus();
                if (statusLine.first >= 300) {
                    upgradeRefused = true;
                    header = statusLine.second;
                    if (statusLine.first == 400) {
                        // parseHttpStatus() leaves the position at the CR after the reason phrase,
                        // so this reads from there to the end of the buffered data: the remaining
                        // header lines and anything after them.
                        header = new String(getOrgData(save_pos - mFrameBuffer.position()), "UTF-8");
                        NgxPushStreamLog.d("ngxpushclient", header);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                throw new WebSocketException("UnsupportedEncodingException: Encode is not UTF-8");
            }
        }
        // Drops the response through its blank line and keeps any following frame bytes at index
        // 0.
        mFrameBuffer.position(end + 4);
        mFrameBuffer.limit(save_pos);
        mFrameBuffer.compact();

        if (upgradeRefused) {
            mState = STATE_CLOSED;
            throw new WebSocketException(header);
        } else {
            res = (mFrameBuffer.position() > 0);
            mState = STATE_OPEN;
        }
        return res;
    }

    /**
     * Scans from index 4, just past HTTP: the code lies between the next two spaces, and the
     * reason runs from the byte after the second space to the first CR, where the position is
     * left. Example: HTTP/1.1 101 Switching Protocols has spaces at 8 and 12, its digits 1, 0, 1
     * build 1, 10, 101, and the reason is Switching Protocols.
     */
    private Pair<Integer, String> parseHttpStatus() throws UnsupportedEncodingException {
        int start, end;

        for (start = 4; start < mFrameBuffer.position(); ++start) {
            if (mFrameBuffer.get(start) == 0x20) {
                break;
            }
        }

        ++start;
        for (end = start; end < mFrameBuffer.position(); ++end) {
            if (mFrameBuffer.get(end) == 0x20) {
                break;
            }
        }

        int status = 0;
        for (int i = start; i < end; ++i) {
            status *= 10;
            // Each byte is taken as an ASCII digit; subtracting 0x30 maps '0'-'9' to 0-9.
            status += mFrameBuffer.get(i) - 0x30;
        }

        ++end;
        int cr;
        for (cr = end; cr < mFrameBuffer.position(); ++cr) {
            if (mFrameBuffer.get(cr) == 0x0d) {
                break;
            }
        }
        mFrameBuffer.position(end);
        String reason = new String(getOrgData(cr - end), "UTF-8");

        NgxPushStreamLog.d("ngxpushclient", String.format("Status: %d (%s)", status, reason));
        return new Pair<Integer, String>(status, reason);
    }

    /**
     * Reads size bytes from the current position and advances it; the caller must keep size within
     * the bytes buffered from there on.
     */
    private byte[] getOrgData(int size) throws UnsupportedEncodingException {
        byte[] reason = new byte[size];
        mFrameBuffer.get(reason, 0, size);
        return reason;
    }

    /**
     * The writer runs on a new HandlerThread's looper and shares the connected channel.
     * HandlerThread.getLooper() waits until the looper is ready, so the writer can be built right
     * after the thread starts.
     */
    private void createWriter() {
        // A start() after a lost connection quits the last connection's writer.
        if (mWriterThread != null) {
            mWriterThread.quit();
        }
        mWriterThread = new HandlerThread("WebSocketWriter");
        mWriterThread.start();

        mWriter = new WebSocketWriter(mWriterThread.getLooper(), channel, mOptions);
    }

    /**
     * One parsed frame header; mTotalLen, the sum of mHeaderLen and mPayloadLen, is how many
     * buffered bytes the whole frame needs.
     */
    private static class FrameHeader {
        public int mOpcode;
        public boolean mFin;
        public int mReserved;
        public int mPayloadLen;
        public int mHeaderLen;
        public int mTotalLen;
    }
}
