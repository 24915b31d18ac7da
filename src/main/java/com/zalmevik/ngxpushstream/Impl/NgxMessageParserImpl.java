/*
 * Splits incoming push-stream text into CRLF-separated JSON lines and hands each line's text field
 * to the registered callback. It also records the id, channel, tag and time of the last line seen
 * in one shared params object. That object starts with id 0, a null channel and tag, and the epoch
 * time string. The long-polling client reads and overwrites its tag and time between requests to
 * build conditional headers.
 */
package com.zalmevik.ngxpushstream.Impl;

import android.net.ParseException;

import com.zalmevik.ngxpushstream.NgxMessageParser;
import com.zalmevik.ngxpushstream.NgxPushCallback;
import com.zalmevik.ngxpushstream.log.NgxPushStreamLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NgxMessageParserImpl implements NgxMessageParser {

	private NgxPushCallback msgcallback;
	private NgxPushMsgFormatParams lastMsgParams = new NgxPushMsgFormatParams();

	public NgxMessageParserImpl(NgxPushCallback msgcallback) {
		this.msgcallback = msgcallback;
		lastMsgParams.setMsgid(0L);
		lastMsgParams.setMsgChannel(null);
		lastMsgParams.setMsgTag(null);
		lastMsgParams.setMsgTime("Thu, 01 Jan 1970 00:00:00 GMT");
	}

	@Override
	public void onTextMessage(String msg) {
		NgxPushStreamLog.d("ngxpushclient", "Got echo: " + msg);
		// Each line is parsed as its own JSON object. For example, a body "A\r\nB" gives two
		// callbacks if both lines carry text.
		for (String data : msg.split("\r\n")) {
			String text = parseJsonString("text", data);
			Long msgId = parseJsonLong("id", data);
			String msgChannel = parseJsonString("channel", data);
			String msgTag = parseJsonString("tag", data);
			String msgTime = parseJsonString("time", data);
			// Id and channel always overwrite the last values, even when missing (the id becomes 0
			// and the channel null). Tag and time keep their previous value unless the line
			// supplies one.
			lastMsgParams.setMsgid(msgId);
			lastMsgParams.setMsgChannel(msgChannel);
			if (msgTag != null) {
				lastMsgParams.setMsgTag(msgTag);
			}
			if (msgTime != null) {
				lastMsgParams.setMsgTime(msgTime);
			}
			// Lines without a text field, including malformed JSON, reach no callback but still
			// update the id and channel.
			if (text != null) {
				msgcallback.callback(text);
			}
			NgxPushStreamLog.d("ngxpushclient", "Got message: " + data);
		}
	}

	/**
	 * Parses the line afresh on each call, so one line is parsed five times. Any JSON error or
	 * missing key yields null.
	 */
	private String parseJsonString(String code, String data) {
		JSONObject json;
		try {
			json = new JSONObject(data);
			return json.getString(code);
		} catch (ParseException e) {
			NgxPushStreamLog.e("ngxpushclient", "ParseException, " + e.getMessage());
			return null;
		} catch (JSONException e) {
			NgxPushStreamLog.d("ngxpushclient", "JSONException, " + e.getMessage());
			return null;
		}
	}

	/**
	 * Unlike the string variant, a missing or non-numeric id falls back to 0 rather than null.
	 */
	private Long parseJsonLong(String code, String data) {
		JSONObject json;
		try {
			json = new JSONObject(data);
			return json.getLong(code);
		} catch (ParseException e) {
			NgxPushStreamLog.e("ngxpushclient", "ParseException, " + e.getMessage());
		} catch (JSONException e) {
			NgxPushStreamLog.d("ngxpushclient", "JSONException, " + e.getMessage());
		}
		return Long.valueOf(0);
	}

	public NgxPushMsgFormatParams getLastMsgParams() {
		return lastMsgParams;
	}

	/**
	 * Replaces the shared params object. The long-polling client passes the previous parser's
	 * object here so tag and time carry over.
	 */
	public void setLastMsgParams(NgxPushMsgFormatParams lastMsgParams) {
		this.lastMsgParams = lastMsgParams;
	}

}
