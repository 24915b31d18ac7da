package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Posts a wifiId and wgDeviceId pair, with the token from MyApplication.reply and the fixed
 * fields, to the update-device endpoint, reporting any non-empty reply as success.
 */
public class UpdateWifiDeviceAPI extends SmartBaseWebAPI {
	public UpdateWifiDeviceAPI(Context context) {
		super(context);
	}

	public String getWifiId() {
		return wifiId;
	}

	public void setWifiId(String wifiId) {
		this.wifiId = wifiId;
	}

	public String getWgDeviceId() {
		return wgDeviceId;
	}

	public void setWgDeviceId(String wgDeviceId) {
		this.wgDeviceId = wgDeviceId;
	}

	private String wifiId;
	private String wgDeviceId;

	@Override
	protected boolean analysisOutput(String json) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api.smarthome.example/wg/dm/updateWifiDevice";
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);
		// Both ids must be non-null before the request starts, because the base class calls
		// toString on each map value; a null throws NullPointerException while the request is
		// being built.
		params.put("wifiId", wifiId);
		params.put("wgDeviceId", wgDeviceId);
		params.put("accessToken", MyApplication.reply.getToken());
		params.put("version", "8.0");
		params.put("timeStamp", System.currentTimeMillis());
		params.put("languageId", 0);
		params.put("timezone", 28800);
		params.put("format", 1);
		params.put("type", 2);

	}

}
