/*
 * Subscribes to a push stream by HTTP long polling over a DefaultHttpClientConnection that it
 * binds by hand. subscribe builds the URI and HTTP params, then GetMessage loops: it opens a
 * socket if needed and sends a GET carrying If-None-Match and If-Modified-Since from the parser's
 * last tag and time. It copies Last-Modified and Etag from each response into those params and
 * passes a 200 body to the parser. The loop ends only when destroy clears isContinue or an
 * exception is thrown, and subscribe always calls destroy on the way out. registerCallBack must
 * precede subscribe, since GetMessage reads msgParser.
 */
package com.zalmevik.ngxpushstream.longpolling;

import com.zalmevik.ngxpushstream.Impl.NgxMessageParserImpl;
import com.zalmevik.ngxpushstream.Impl.NgxPushCreateURI;
import com.zalmevik.ngxpushstream.NgxPushCallback;
import com.zalmevik.ngxpushstream.NgxPushStreamClient;
import com.zalmevik.ngxpushstream.PushMessageParams;
import com.zalmevik.ngxpushstream.exception.NgxPushConnectException;
import com.zalmevik.ngxpushstream.exception.NgxPushDisconnectedException;
import com.zalmevik.ngxpushstream.exception.NgxPushSACException;
import com.zalmevik.ngxpushstream.log.NgxPushStreamLog;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestExpectContinue;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class LongpollingNgxPushStreamClient implements NgxPushStreamClient {

	private DefaultHttpClientConnection conn = null;
	/**
	 * volatile so that destroy called from another thread stops the polling loop at its next
	 * check.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Set once any response or read timeout has been seen. It decides whether a later connect
	 * failure is reported as a disconnect.
	 */
	private boolean hasConnected = false;
	private NgxPushCreateURI creatUri = new NgxPushCreateURI();
	private NgxMessageParserImpl msgParser;
	private PushMessageParams pushparams;
	/**
	 * Filled by setHttpParams on each subscribe and also used when binding each new socket.
	 */
	private HttpParams httpparams;

	@Override
	public void registerCallBack(NgxPushCallback msgcallback) {
		NgxMessageParserImpl last = this.msgParser;
		this.msgParser = new NgxMessageParserImpl(msgcallback);
		// a new subscribe polls on from the last message's time and tag
		if (last != null) {
			this.msgParser.setLastMsgParams(last.getLastMsgParams());
		}
	}

	@Override
	public void subscribe(PushMessageParams params) throws Exception {

		this.pushparams = params;

		// Reset so a client stopped by destroy can subscribe again, and so the disconnect
		// classification starts fresh.
		isContinue = true;
		hasConnected = false;

		// setHttpParams reads pushparams, so it must run after pushparams is assigned above.
		HttpParams httpparams = setHttpParams();

		URI url = null;

		try {
			url = creatUri.createURI(pushparams);
		} catch (Exception e) {
			NgxPushStreamLog.e("ngxpushclient", "createURI:" + e.getMessage());
			throw e;
		} // long-polling

		try {
			GetMessage(url, httpparams);
		} catch (NgxPushConnectException e) {
			NgxPushStreamLog.e("ngxpushclient", "GetMessage: " + e.getMessage());
			// A connect failure after at least one completed poll becomes
			// NgxPushDisconnectedException; before that, it stays a connect error.
			if (hasConnected) {
				throw new NgxPushDisconnectedException(e.getMessage());
			} else {
				throw e;
			}
		} catch (Exception e) {
			NgxPushStreamLog.e("ngxpushclient", "GetMessage: " + e.getMessage());
			throw e;
		} finally {
			// Runs on every exit, so the connection is shut down and isContinue cleared even when
			// subscribe throws.
			destroy();
		}
	}

	@Override
	public void destroy() {
		isContinue = false;
		if (conn != null) {
			try {
				// shutdown closes the socket without flushing. Nulling conn afterwards makes a
				// second destroy a no-op.
				if (conn.isOpen()) {
					conn.shutdown();
				}
			} catch (IOException e) {
				NgxPushStreamLog.e("ngxpushclient", "longpolling destory():IOException");
			}
			conn = null;
		}
	}

	private HttpParams setHttpParams() {
		httpparams = new BasicHttpParams();
		httpparams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpparams.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
		// The read timeout is the caller's wait-data timeout. An idle poll that reaches it raises
		// SocketTimeoutException, which the loop treats as an empty round.
		httpparams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, pushparams.getWaitDataTimeout());
		// setWaitDataTimeout
		HttpClientParams.setRedirecting(httpparams, true);
		return httpparams;
	}

	/**
	 * Standard request interceptors that fill in host, connection, user-agent and content-related
	 * headers during preProcess.
	 */
	private BasicHttpProcessor createHttpProcessor() {
		final BasicHttpProcessor httpproc = new BasicHttpProcessor();
		httpproc.addInterceptor(new RequestContent());
		httpproc.addInterceptor(new RequestTargetHost());
		httpproc.addInterceptor(new RequestConnControl());
		httpproc.addInterceptor(new RequestUserAgent());
		httpproc.addInterceptor(new RequestExpectContinue());
		return httpproc;
	}

	private String GetMessage(URI url, HttpParams httpparams) throws Exception {
		HttpResponse response = null;
		String message = null;
		// Only the host and port are taken from the URI; the socket below is plain TCP whatever
		// the scheme.
		HttpHost target = new HttpHost(url.getHost(), url.getPort());

		// The full URI string, including the token query, is used as the request target.
		BasicHttpRequest request = new BasicHttpRequest("GET", url.toString());
		// routine of using HttpRquest class to issue an HTTP request,
		// 1)use the appropriate HttpRequest implementation, 2)operates on
		// HttpHost and HttpRoute.

		HttpRequestExecutor httpexecutor = new HttpRequestExecutor();
		HttpContext context = new BasicHttpContext();
		BasicHttpProcessor httpproc = createHttpProcessor();

		conn = new DefaultHttpClientConnection();

		context.setAttribute(ExecutionContext.HTTP_CONNECTION, conn);
		context.setAttribute(ExecutionContext.HTTP_TARGET_HOST, target);

		request.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.17 (KHTML, like Gecko) "
				+ "Chrome/24.0.1312.52 Safari/537.17");

		NgxPushStreamLog.d("ngxpushclient", msgParser.getLastMsgParams().getMsgTime());

		// preProcess(request, httpprocessor, context):handle client request
		try {
			// preProcess runs once before the loop, so interceptor headers are added once and the
			// same request object is resent every round.
			httpexecutor.preProcess(request, httpproc, context);
		} catch (HttpException e) {
			NgxPushStreamLog.e("ngxpushclient", e.getMessage());
			throw new NgxPushConnectException(e.getMessage());
		} catch (IOException e) {
			NgxPushStreamLog.e("ngxpushclient", e.getMessage());
			throw new NgxPushConnectException(e.getMessage());
		}
		while (isContinue) {

			// The finally block closes the connection after every round, so each poll starts by
			// opening and binding a new socket.
			if (!conn.isOpen()) {
				NgxPushStreamLog.d("ngxpushclient", "connect open!");
				Socket socket;
				try {
					socket = new Socket(target.getHostName(), target.getPort());
				} catch (UnknownHostException e) {
					NgxPushStreamLog.e("ngxpushclient", e.getMessage());
					// An unknown host becomes a plain Exception, so subscribe rethrows it without
					// the connect/disconnect mapping.
					throw new Exception(e.getMessage());
				} catch (IOException e) {
					NgxPushStreamLog.e("ngxpushclient", e.getMessage());
					throw new NgxPushConnectException(e.getMessage());
				}
				try {
					conn.bind(socket, httpparams);
				} catch (IOException e) {
					NgxPushStreamLog.e("ngxpushclient", e.getMessage());
					throw new NgxPushConnectException(e.getMessage());
				}
			}
			try {
				// Conditional headers are refreshed each round from the params that the previous
				// response updated. At first the tag is null and the time is the epoch string.
				request.setHeader("If-None-Match", msgParser.getLastMsgParams().getMsgTag());
				request.setHeader("If-Modified-Since", msgParser.getLastMsgParams().getMsgTime());
				NgxPushStreamLog.d("ngxpushclient", "last message time:"
						+ msgParser.getLastMsgParams().getMsgTime() + "; last Etag:"
						+ msgParser.getLastMsgParams().getMsgTag());
				// send the request, transmit it to the target server
				response = httpexecutor.execute(request, conn, context);

				// postProcess(response, httpproc, context):handle server
				// response
				httpexecutor.postProcess(response, httpproc, context);
				message = parseResponse(response);// parse response
				msgParser.onTextMessage(message);
				// Marks the stream as established, so later connect failures count as disconnects.
				hasConnected = true;
			} catch (HttpException e) {
				NgxPushStreamLog.e("ngxpushclient", "HttpException: " + e.getMessage());
				throw new NgxPushDisconnectedException(e.getMessage());
			} catch (SocketTimeoutException e) {
				NgxPushStreamLog.d("ngxpushclient", "SocketTimeoutException: " + e.toString());
				// No message arrived within the wait-data timeout. The stream still counts as
				// connected, and the loop polls again.
				hasConnected = true;
			} catch (IOException e) {
				NgxPushStreamLog.e("ngxpushclient", "IOException: " + e.getMessage());
				throw new NgxPushDisconnectedException(e.getMessage());
			} catch (Exception e) {
				NgxPushStreamLog.e("ngxpushclient", "Exception: " + e.getMessage());
				throw e;
			}

			finally {
				// Closing after each round also covers timeouts, so the next iteration reconnects.
				if (conn != null && conn.isOpen()) {
					conn.close();
				}
			}
		}
		// Reached only after destroy clears isContinue.
		return null;
	}

	private String parseResponse(HttpResponse response) throws NgxPushSACException, NgxPushDisconnectedException {

		StatusLine status = response.getStatusLine();
		NgxPushStreamLog.d("ngxpushclient", status.toString());
		String message = null;
		// Headers are recorded before the status check, so a non-200 response still advances the
		// stored time and tag.
		getResponseHeader(response);
		// Only a 200 yields a body. An auth explanation header raises NgxPushSACException, and any
		// other status (for example 304) raises NgxPushDisconnectedException, ending the
		// subscribe.
		if (status.getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			try {
				message = EntityUtils.toString(entity, "utf-8");
			} catch (ParseException e) {
				throw new NgxPushDisconnectedException("EntityUtils:" + status.toString());
			} catch (IOException e) {
				throw new NgxPushDisconnectedException("EntityUtils:" + status.toString());
			}
		} else if (isSACResponse(response)) {
			throw new NgxPushSACException("sac return error. OR token isn't set.");
		} else {
			throw new NgxPushDisconnectedException(status.toString());
		}
		return message;
	}

	private void getResponseHeader(HttpResponse response) {
		// getLastHeader takes the last occurrence when a header is repeated.
		Header headerLastModified = response.getLastHeader("Last-Modified");
		if (headerLastModified != null) {
			msgParser.getLastMsgParams().setMsgTime(headerLastModified.getValue());
		}
		Header headerETag = response.getLastHeader("Etag");
		if (headerETag != null) {
			msgParser.getLastMsgParams().setMsgTag(headerETag.getValue());
		}
	}

	private boolean isSACResponse(HttpResponse response) {
		// Compares each explanation header, ignoring case, with the two auth error strings; the
		// first match returns true.
		for (Header v : response.getHeaders("X-Nginx-PushStream-Explain")) {
			NgxPushStreamLog.d("ngxpushclient", v.getValue());
			if (v.getValue().equalsIgnoreCase("sac return error.") || v.getValue().equalsIgnoreCase("token isn't set."))
				return true;
		}
		return false;
	}
}
