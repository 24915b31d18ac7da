/*
 * Request for the uploadRemoteLogicCmd endpoint. The caller sets the device id, Wi-Fi id, command
 * version and command list. getParams adds these to the base class's parameters, along with the
 * current access token and fixed fields. analysisOutput does not read the reply.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Sends a device commands: cmdList is the JSON array text [{"cmdId":..,"cmdParm":..,"cmdOrder":"1"}].
 */
public class UploadRemoteLogicCmdAPI extends SmartBaseWebAPI {

	private String deviceId;
	private String wifiId;
	private int cmdVersion;
	private String cmdList;

	public UploadRemoteLogicCmdAPI(Context context) {
		super(context);
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		// The base parameters go in first, so the puts below replace any base entry with the same
		// key.
		super.getParams(params);

		params.put("deviceId", deviceId);
		params.put("wifiId", wifiId);
		params.put("cmdVersion", cmdVersion);
		params.put("cmdList", cmdList);
		// MyApplication.reply must hold the sign-on reply by now, or this line throws
		// NullPointerException.
		params.put("accessToken", MyApplication.reply.getToken());
		params.put("version", "8.0");
		// Milliseconds, taken anew each time getParams runs.
		long timeStamp = System.currentTimeMillis();
		params.put("timeStamp", timeStamp);
		params.put("languageId", 0);
		// 28800 seconds is eight hours; the offset is fixed and does not follow the phone's time
		// zone.
		params.put("timezone", 28800);
		params.put("format", 1);
		params.put("type", 2);
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setWifiId(String wifiId) {
		this.wifiId = wifiId;
	}

	public void setCmdVersion(int cmdVersion) {
		this.cmdVersion = cmdVersion;
	}

	public void setCmdList(String cmdList) {
		this.cmdList = cmdList;
	}

	@Override
	protected boolean analysisOutput(String jsonString) throws JSONException {
		// The body is never parsed, so any reply that reaches here counts as success.
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api-wg.smarthome.example/wg/ctl/uploadRemoteLogicCmd";
	}

}
