/*
 * Fits WebSocketClient to the NgxPushStreamClient contract. registerCallBack wraps the app
 * callback in a message parser. subscribe builds the URI from the params and starts the client
 * with that parser. destroy stops the client. If registerCallBack has not been called, start gets
 * a null parser.
 */
package com.zalmevik.ngxpushstream.websocket;

import com.zalmevik.ngxpushstream.Impl.NgxMessageParserImpl;
import com.zalmevik.ngxpushstream.Impl.NgxPushCreateURI;
import com.zalmevik.ngxpushstream.NgxPushCallback;
import com.zalmevik.ngxpushstream.NgxPushStreamClient;
import com.zalmevik.ngxpushstream.PushMessageParams;
import com.zalmevik.ngxpushstream.log.NgxPushStreamLog;

import java.io.IOException;

public class WebsocketNgxPushStreamClient implements NgxPushStreamClient {

	private NgxPushCreateURI creatUri = new NgxPushCreateURI();
	private NgxMessageParserImpl msgParser;
	private WebSocketClient wsclient = new WebSocketClient();

	@Override
	public void registerCallBack(NgxPushCallback msgcallback) {
		this.msgParser = new NgxMessageParserImpl(msgcallback);
	}

	@Override
	public void subscribe(PushMessageParams params) throws Exception {
		wsclient.start(creatUri.createURI(params), msgParser);
	}

	@Override
	public void destroy() {
		try {
			wsclient.stop();
		} catch (IOException e) {
			// An IOException while stopping is only logged, so destroy never throws it.
			NgxPushStreamLog.e("ngxpushclient", "websocket destroy():IOException");
		}
	}
}
