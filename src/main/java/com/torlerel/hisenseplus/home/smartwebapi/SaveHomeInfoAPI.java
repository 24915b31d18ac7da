/*
 * Saves a home's id, name and address, which getParams copies into the form along with the token
 * from MyApplication.reply and the fixed version, language, timezone, format and type values, with
 * any non-empty reply counting as success.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

public class SaveHomeInfoAPI extends SmartBaseWebAPI {
	public SaveHomeInfoAPI(Context context) {
		super(context);
	}
	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	public String getHomeName() {
		return homeName;
	}

	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	private int homeId;
	private String homeName;
	private String homeAddress;

	@Override
	protected boolean analysisOutput(String json) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api.smarthome.example/wg/dm/saveHomeInfo";
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);
		// homeId defaults to 0 when never set; homeName and homeAddress must not be null, because
		// every value goes through toString.
		params.put("homeId", homeId);
		params.put("homeName", homeName);
		params.put("homeAddress", homeAddress);
		params.put("accessToken", MyApplication.reply.getToken());
		params.put("version", "8.0");
		params.put("timeStamp", System.currentTimeMillis());
		params.put("languageId", 0);
		params.put("timezone", 28800);
		params.put("format", 1);
		params.put("type", 2);

	}

}
