/*
 * Builds the request for the endpoint given by getURL from a home id, a wifi id and a device-id
 * string. getParams adds them after the base parameters, followed by the access token, the current
 * time and fixed request settings.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

public class DelDeviceFromHomeAPI extends SmartBaseWebAPI {
	private int homeId;
	private String wifiId;
	private String wgDeviceIds;
	
	public DelDeviceFromHomeAPI(Context context) {
		super(context);
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);
        params.put("wifiId", wifiId);
        params.put("homeId", homeId);
        // wgDeviceIds is passed through as the single string the caller set, with no splitting or
        // encoding here.
        params.put("wgDeviceIds", wgDeviceIds);
        params.put("accessToken", MyApplication.reply.getToken());
        params.put("version","8.0");
        long timeStamp = System.currentTimeMillis();
        params.put("timeStamp",timeStamp);
        params.put("languageId",0);
        params.put("timezone",28800);
        params.put("format",1);
        params.put("type",2);
	}
	
	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}
	
	public String getWifiId() {
		return wifiId;
	}

	public void setWifiId(String wifiId) {
		this.wifiId = wifiId;
	}
	
	public String getWgDeviceIds() {
		return wgDeviceIds;
	}

	public void setWgDeviceIds(String wgDeviceIds) {
		this.wgDeviceIds = wgDeviceIds;
	}

	/**
	 * Returns true without looking at the response text.
	 */
	@Override
	protected boolean analysisOutput(String jsonString) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api-wg.smarthome.example/wg/dm/delDeviceFromHome";
	}

}
