package com.zalmevik.ngxpushstream.websocket;

/** What a WebSocketClient hands its WebSocketWriter to send. */
public class WebSocketMessage {

    /** The opening HTTP upgrade request. */
    public static class ClientHandshake {
        public String mHost;
        public String mPath = "/";

        public ClientHandshake(String host) {
            mHost = host;
        }
    }

    public static class Ping {
        public byte[] mPayload;
    }

    public static class Pong {
        public byte[] mPayload;
    }

    public static class Close {
        public int mCode;

        public Close(int code) {
            mCode = code;
        }
    }
}
