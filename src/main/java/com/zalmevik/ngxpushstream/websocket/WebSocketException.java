/*
 * Checked exception that carries only a message string.
 */
package com.zalmevik.ngxpushstream.websocket;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
