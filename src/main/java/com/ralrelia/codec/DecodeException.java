package com.ralrelia.codec;

/** A door key that {@link StringDecoder} cannot decode. */
public class DecodeException extends Exception {
    public DecodeException() {
        super("key cannot be decoded");
    }
}
