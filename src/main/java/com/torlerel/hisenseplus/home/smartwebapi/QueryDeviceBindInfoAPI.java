/*
 * Looks up the binding of the device behind one Wi-Fi id, posting that id with the token from
 * MyApplication.reply and the fixed fields, and reporting any non-empty reply as success.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

public class QueryDeviceBindInfoAPI extends SmartBaseWebAPI {
	public QueryDeviceBindInfoAPI(Context context) {
		super(context);
	}

	public String getWifiId() {
		return wifiId;
	}

	public void setWifiId(String wifiId) {
		this.wifiId = wifiId;
	}

	private String wifiId;

	@Override
	protected boolean analysisOutput(String json) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api.smarthome.example/wg/dm/queryDeviceBindInfo";
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);
		// wifiId must be non-null, because the base class calls toString on every value.
		params.put("wifiId", wifiId);
		params.put("accessToken", MyApplication.reply.getToken());
		params.put("version", "8.0");
		params.put("timeStamp", System.currentTimeMillis());
		params.put("languageId", 0);
		params.put("timezone", 28800);
		params.put("format", 1);
		params.put("type", 2);

	}

}
