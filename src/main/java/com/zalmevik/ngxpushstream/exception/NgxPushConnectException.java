/*
 * Checked exception that carries only a message string.
 */
package com.zalmevik.ngxpushstream.exception;

public class NgxPushConnectException extends Exception {
	public NgxPushConnectException(String message) {
		super(message);
	}
}
