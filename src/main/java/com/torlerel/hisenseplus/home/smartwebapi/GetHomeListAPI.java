/*
 * Builds a request for the endpoint given by getURL that carries no ids, only the base parameters,
 * the access token, the current time and fixed settings.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

public class GetHomeListAPI extends SmartBaseWebAPI {

	public GetHomeListAPI(Context context) {
		super(context);
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);

		params.put("accessToken", MyApplication.reply.getToken());
		params.put("version", "8.0");
		long timeStamp = System.currentTimeMillis();
		params.put("timeStamp", timeStamp);
		params.put("languageId", 0);
		params.put("timezone", 28800);
		params.put("format", 1);
		params.put("type", 2);
	}

	/**
	 * Always returns true; the response text is not parsed here.
	 */
	@Override
	protected boolean analysisOutput(String jsonString) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api-wg.smarthome.example/wg/dm/getHomeList";
	}

}
