package com.zalmevik.ngxpushstream.Impl;

import com.zalmevik.ngxpushstream.PushMessageParams;
import com.zalmevik.ngxpushstream.log.NgxPushStreamLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class NgxPushCreateURI {

	public URI createURI(PushMessageParams params) throws URISyntaxException {
		String realPath = null;
		URI uri = null;
		String model;
		
		String scheme = null; 
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		// LONGPOLLING gives scheme http with path prefix lp; WEBSOCKET gives scheme ws with prefix
		// ws.
		switch (params.getPushMethod()) {
		case LONGPOLLING:
			scheme = "http";
			model = "lp";
			break;

		case WEBSOCKET:
			scheme = "ws";
			model = "ws";
			break;
		default:
			model = null;
			break;
		}

		// The token is URL-encoded as UTF-8 when the query is formatted below.
		qparams.add(new BasicNameValuePair("token", params.getToken()));
		realPath = composePath(model, params.getChannels());

		try {
			uri = URIUtils.createURI(scheme, params.getHost(), params.getPort(), realPath,
					URLEncodedUtils.format(qparams, HTTP.UTF_8), null);
		} catch (URISyntaxException e) {
			NgxPushStreamLog.e("ngxpushclient", "createURI:" + e.getMessage());
			// Rethrown after logging so the caller sees the failure.
			throw e;
		}
		// the query carries the token, so only scheme, host, port and path are logged
		NgxPushStreamLog.d("ngxpushclient",
				uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort() + uri.getPath());
		return uri;

	}

	/**
	 * Channels are trimmed and joined with "/" after the trimmed model. For example, "lp" with ["
	 * a ", "b"] gives "lp/a/b", and an empty list leaves just the model.
	 */
	private String composePath(String model, List<String> channels) {
		String path = model.trim();
		for (Object channel : channels) {
			path = new StringBuilder(path).append("/").append(channel.toString().trim()).toString();
		}
		NgxPushStreamLog.d("ngxpushclient", path);
		return path;
	}
}
