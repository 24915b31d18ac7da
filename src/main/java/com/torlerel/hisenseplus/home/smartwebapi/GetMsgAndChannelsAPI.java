/*
 * Requests the message-and-channel listing for the current session by having getParams add the
 * customer id and token read from MyApplication.reply, plus fixed version, language, timezone,
 * format and type values, to the form the base class sends.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

public class GetMsgAndChannelsAPI extends SmartBaseWebAPI {
	public GetMsgAndChannelsAPI(Context context) {
		super(context);
	}
	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String customerId;

	@Override
	protected boolean analysisOutput(String json) throws JSONException {
		// Always returns true, so any non-empty body reaches onSuccess as raw text.
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api.smarthome.example/wg/msg/get-msg-and-channels";
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);
		params.put("customerId", MyApplication.reply.getCustomerId());
		params.put("accessToken", MyApplication.reply.getToken());
		params.put("version", "8.0");
		params.put("timeStamp", System.currentTimeMillis());
		params.put("languageId", 0);
		params.put("timezone", 28800);
		params.put("format", 1);
		params.put("type", 2);

	}

}
