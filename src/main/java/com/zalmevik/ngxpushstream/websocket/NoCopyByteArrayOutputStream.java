package com.zalmevik.ngxpushstream.websocket;

import java.io.ByteArrayOutputStream;

/** Collects the payload of a fragmented message. */
public class NoCopyByteArrayOutputStream extends ByteArrayOutputStream {
    public NoCopyByteArrayOutputStream(int size) {
        super(size);
    }
}
