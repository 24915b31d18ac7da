/*
 * Joins a home from QR-code data: the caller sets homeName and sessionkey, and getParams sends
 * them with the token from MyApplication.reply and the fixed fields, with any non-empty reply
 * counting as success.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

public class JoinHomeByQrCodeAPI extends SmartBaseWebAPI {
	public JoinHomeByQrCodeAPI(Context context) {
		super(context);
	}

	public String getHomeName() {
		return homeName;
	}

	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}

	public String getSessionkey() {
		return sessionkey;
	}

	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}

	private String homeName;
	private String sessionkey;

	@Override
	protected boolean analysisOutput(String json) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api.smarthome.example/wg/dm/joinHomeByQrCode";
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);
		// Both strings must be set first, because the base class calls toString on every map
		// value, so a null here throws NullPointerException while the request is built.
		params.put("homeName", homeName);
		params.put("sessionkey", sessionkey);
		params.put("accessToken", MyApplication.reply.getToken());
		params.put("version", "8.0");
		params.put("timeStamp", System.currentTimeMillis());
		params.put("languageId", 0);
		params.put("timezone", 28800);
		params.put("format", 1);
		params.put("type", 2);

	}

}
