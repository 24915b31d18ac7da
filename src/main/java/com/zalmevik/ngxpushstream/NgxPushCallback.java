/*
 * Hands the text of one push message to its listener.
 */
package com.zalmevik.ngxpushstream;

public interface NgxPushCallback {
	void callback(String text);
}
