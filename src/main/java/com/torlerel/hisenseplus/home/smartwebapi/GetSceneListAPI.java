/*
 * Fetches the scene list of one home: the caller sets homeId and multiCondition, and getParams
 * adds both, with the token from MyApplication.reply and the fixed fields, when the base class
 * starts the request.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

public class GetSceneListAPI extends SmartBaseWebAPI {
	public GetSceneListAPI(Context context) {
		super(context);
	}

	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	public int getMultiCondition() {
		return multiCondition;
	}

	public void setMultiCondition(int multiCondition) {
		this.multiCondition = multiCondition;
	}

	private int homeId;
	private int multiCondition;

	@Override
	protected boolean analysisOutput(String json) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api.smarthome.example/wg/ss/getSceneList";
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);
		// Both ints default to 0, so an unset field is sent as "0" rather than left out.
		params.put("homeId", homeId);
		params.put("multiCondition", multiCondition);
		params.put("accessToken", MyApplication.reply.getToken());
		params.put("version", "8.0");
		// The timestamp is taken again on each request, because the base class calls getParams
		// every time a request starts.
		params.put("timeStamp", System.currentTimeMillis());
		params.put("languageId", 0);
		params.put("timezone", 28800);
		params.put("format", 1);
		params.put("type", 2);

	}

}
