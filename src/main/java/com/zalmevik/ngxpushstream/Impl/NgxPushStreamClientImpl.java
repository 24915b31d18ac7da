/*
 * Acts as a facade: on the first subscribe it picks a concrete long-polling or websocket client
 * from the push method. It then forwards the stored callback, and each subscribe and destroy, to
 * that client. registerCallBack must come before subscribe, because the callback is handed on
 * inside subscribe. The concrete client is created once and reused by later subscribes, even if
 * their push method differs.
 */
package com.zalmevik.ngxpushstream.Impl;

import com.zalmevik.ngxpushstream.NgxPushCallback;
import com.zalmevik.ngxpushstream.NgxPushStreamClient;
import com.zalmevik.ngxpushstream.PushMessageParams;
import com.zalmevik.ngxpushstream.exception.NgxPushConnectException;
import com.zalmevik.ngxpushstream.exception.NgxPushDisconnectedException;
import com.zalmevik.ngxpushstream.exception.NgxPushSACException;
import com.zalmevik.ngxpushstream.log.NgxPushStreamLog;
import com.zalmevik.ngxpushstream.longpolling.LongpollingNgxPushStreamClient;
import com.zalmevik.ngxpushstream.websocket.WebsocketNgxPushStreamClient;

public class NgxPushStreamClientImpl implements NgxPushStreamClient {

	private NgxPushStreamClient pushstreamclient = null;
	private NgxPushCallback msgcallback = null;

	@Override
	public void registerCallBack(NgxPushCallback msgcallback) {
		this.msgcallback = msgcallback;

	}

	@Override
	public void subscribe(PushMessageParams params) throws NgxPushSACException, NgxPushConnectException,
			NgxPushDisconnectedException, Exception {
		try {
			if (pushstreamclient == null) {

				pushstreamclient = createPushStreamClient(params);
			}
			// The callback is re-registered on every subscribe. For the long-polling client this
			// creates a fresh parser that keeps the last message tag and time.
			pushstreamclient.registerCallBack(msgcallback); 
			pushstreamclient.subscribe(params);
		} catch (Exception e) {
			// Every failure, including the client's connect and disconnect exceptions, is logged
			// and rethrown unchanged.
			e.printStackTrace();
			NgxPushStreamLog.e("ngxpushclient", "NgxPushStreamClientImpl:" + e.getMessage());
			throw e;
		}
	}

	@Override
	public void destroy() {
		// The concrete client is kept after destroy, so a later subscribe reuses it.
		if (pushstreamclient != null) {
			pushstreamclient.destroy();
		}

	}

	private NgxPushStreamClient createPushStreamClient(PushMessageParams params) throws Exception {

		NgxPushStreamClient client = null;

		switch (params.getPushMethod()) {
		case LONGPOLLING:
			client = new LongpollingNgxPushStreamClient();
			break;

		case WEBSOCKET:
			client = new WebsocketNgxPushStreamClient();
			break;

		default:
			// Any other push method fails here, before a connection is tried.
			throw new Exception("Invalid PushMethod!");
		}
		return client;
	}
}
