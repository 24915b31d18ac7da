/*
 * Removes the signed-in user from a home given by its string id, which is sent with the token from
 * MyApplication.reply and the fixed fields; any non-empty reply counts as success.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

public class QuitFromHomeAPI extends SmartBaseWebAPI {
	public QuitFromHomeAPI(Context context) {
		super(context);
	}
	public String getHomeId() {
		return homeId;
	}

	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}

	private String homeId;

	@Override
	protected boolean analysisOutput(String json) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api.smarthome.example/wg/dm/quitFromHome";
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);
		// homeId is a String here and must be set, because a null value fails when the base class
		// converts it with toString.
		params.put("homeId", homeId);
		params.put("accessToken", MyApplication.reply.getToken());
		params.put("version", "8.0");
		params.put("timeStamp", System.currentTimeMillis());
		params.put("languageId", 0);
		params.put("timezone", 28800);
		params.put("format", 1);
		params.put("type", 2);

	}

}
