package com.zalmevik.ngxpushstream.websocket;

/** Settings of a WebSocketClient connection. */
public class WebSocketOptions {
    private int mMaxFramePayloadSize = 128 * 1024;
    private int mMaxMessagePayloadSize = 128 * 1024;
    /** SO_TIMEOUT in ms; 0 waits for data as long as the connection lasts. */
    private int mSocketReceiveTimeout = 0;
    private boolean mTcpNoDelay = true;
    private boolean mValidateIncomingUtf8 = true;

    public int getMaxFramePayloadSize() {
        return mMaxFramePayloadSize;
    }

    public int getMaxMessagePayloadSize() {
        return mMaxMessagePayloadSize;
    }

    public int getSocketReceiveTimeout() {
        return mSocketReceiveTimeout;
    }

    public boolean getTcpNoDelay() {
        return mTcpNoDelay;
    }

    public boolean getValidateIncomingUtf8() {
        return mValidateIncomingUtf8;
    }
}
