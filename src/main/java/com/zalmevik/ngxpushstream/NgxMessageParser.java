/*
 * Takes each text message from a push-stream connection for parsing.
 */
package com.zalmevik.ngxpushstream;

public interface NgxMessageParser {
	void onTextMessage(String msg);
}
