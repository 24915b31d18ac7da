package com.ralrelia.device;

/** A door key whose contents do not describe a device. */
public class KeyParseException extends Exception {
    public KeyParseException(String message) {
        super(message);
    }
}
