/*
 * Builds the request for the endpoint given by getURL from room, home, wifi and device ids.
 * getParams adds them after the base parameters, followed by the access token, the current time
 * and fixed request settings.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

public class DelDeviceFromRoomAPI extends SmartBaseWebAPI {

	private int roomId;
	private int homeId;
	private String wifiId;
	private String wgDeviceId;
	
	public DelDeviceFromRoomAPI(Context context) {
		super(context);
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);
		
		// roomId and homeId are ints boxed into the map, so an unset one is sent as 0.
		params.put("roomId", roomId);
        params.put("wifiId", wifiId);
        params.put("homeId", homeId);
        params.put("wgDeviceId", wgDeviceId);
        params.put("accessToken", MyApplication.reply.getToken());
        params.put("version","8.0");
        // Read at build time, so calling getParams again gives a newer timestamp.
        long timeStamp = System.currentTimeMillis();
        params.put("timeStamp",timeStamp);
        params.put("languageId",0);
        params.put("timezone",28800);
        params.put("format",1);
        params.put("type",2);
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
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
	
	public String getWgDeviceId() {
		return wgDeviceId;
	}

	public void setWgDeviceId(String wgDeviceId) {
		this.wgDeviceId = wgDeviceId;
	}

	/**
	 * The response is not inspected; success is always reported.
	 */
	@Override
	protected boolean analysisOutput(String jsonString) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api-wg.smarthome.example/wg/dm/delDeviceFromRoom";
	}

}
