/*
 * Checked exception that carries only a message string.
 */
package com.zalmevik.ngxpushstream.exception;

public class NgxPushDisconnectedException extends Exception {
	public NgxPushDisconnectedException(String message) {
		super(message);
	}
}
