/*
 * Settings of one push-stream subscription: server host and port, transport, channels and token,
 * all set once in the constructor. A fixed long-poll wait comes with them.
 */
package com.zalmevik.ngxpushstream;

import java.util.List;

public class PushMessageParams {

	public enum PushMethod {
		LONGPOLLING, WEBSOCKET
	}

	/** Long polling: ms to wait for an answer before polling again on a new connection. */
	private static final int WAIT_DATA_TIMEOUT = 30000;

	private String host;
	private int port;
	private PushMethod pushMethod;
	private List<String> channels;
	private String token;

	public PushMessageParams(String host, int port, PushMethod pushMethod, List<String> channels, String token) {
		this.host = host;
		this.port = port;
		this.pushMethod = pushMethod;
		// The list is stored as given, not copied, so later changes to it show through
		// getChannels.
		this.channels = channels;
		this.token = token;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public PushMethod getPushMethod() {
		return pushMethod;
	}

	public List<String> getChannels() {
		return channels;
	}

	public String getToken() {
		return token;
	}

	/**
	 * The same 30000 ms for every instance, since no constructor argument sets it.
	 */
	public int getWaitDataTimeout() {
		return WAIT_DATA_TIMEOUT;
	}
}
