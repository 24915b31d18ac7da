/*
 * Builds the request for the endpoint given by getURL. getParams adds the device, home and naming
 * fields set on this object, then the access token, the current time and a fixed set of request
 * settings. The fields are public and also have setters; either way they must be set before
 * getParams runs.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

public class CreateDeviceBindAPI extends SmartBaseWebAPI {

	public String wifiId;
	public String wgDeviceId;
	public int homeId;
	public String deviceNickName;
	public String areaName;
	public CreateDeviceBindAPI(Context context) {
		super(context);
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		// The base parameters go in first; any key put below with the same name replaces the
		// base's value in the HashMap.
		super.getParams(params);
		
        params.put("wifiId", wifiId);
        params.put("wgDeviceId", wgDeviceId);
        params.put("homeId", homeId);
        params.put("deviceNickName", deviceNickName);
        params.put("areaName", areaName);
        params.put("accessToken", MyApplication.reply.getToken());
        params.put("version","8.0");
        // Taken when getParams runs, so each built request carries its own millisecond time.
        long timeStamp = System.currentTimeMillis();
        params.put("timeStamp",timeStamp);
        params.put("languageId",0);
        params.put("timezone",28800);
        params.put("format",1);
        params.put("type",2);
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
	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}
	public String getDeviceNickName() {
		return deviceNickName;
	}

	public void setDeviceNickName(String deviceNickName) {
		this.deviceNickName = deviceNickName;
	}
	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	/**
	 * The response body is not read; the method reports success for any string.
	 */
	@Override
	protected boolean analysisOutput(String jsonString) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api-wg.smarthome.example/wg/dm/createDeviceBind";
	}

}
