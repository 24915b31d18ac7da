/*
 * Sets the trigger condition of a manual scene by sending four int ids and the condition string,
 * set through setters or the public fields, with the token from MyApplication.reply and the fixed
 * fields, with any non-empty reply counting as success.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

public class SetManulSceneConditionAPI extends SmartBaseWebAPI {
	public SetManulSceneConditionAPI(Context context) {
		super(context);
	}
	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	public int getSceneConditionId() {
		return sceneConditionId;
	}

	public void setSceneConditionId(int sceneConditionId) {
		this.sceneConditionId = sceneConditionId;
	}

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}
	public String getSceneTrigCondition() {
		return sceneTrigCondition;
	}

	public void setSceneTrigCondition(String sceneTrigCondition) {
		this.sceneTrigCondition = sceneTrigCondition;
	}
	public int getConManulSceneId() {
		return conManulSceneId;
	}

	public void setConManulSceneId(int conManulSceneId) {
		this.conManulSceneId = conManulSceneId;
	}
	/**
	 * These fields are public as well as wrapped by setters, so either path sets the value that
	 * getParams reads when the request starts.
	 */
	public int homeId;
	public int sceneConditionId;
	public int sceneId;
	public String sceneTrigCondition;
	public int conManulSceneId;


	@Override
	protected boolean analysisOutput(String json) throws JSONException {
		// Returns true, so the reply is handed on unparsed.
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api.smarthome.example/wg/ss/setManulSceneCondition";
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);
		// Unset ints go out as "0"; sceneTrigCondition must be non-null, because the base class
		// calls toString on every value.
		params.put("homeId", homeId);
		params.put("sceneConditionId", sceneConditionId);
		params.put("sceneId", sceneId);
		params.put("sceneTrigCondition", sceneTrigCondition);
		params.put("conManulSceneId", conManulSceneId);
		params.put("accessToken", MyApplication.reply.getToken());
		params.put("version", "8.0");
		params.put("timeStamp", System.currentTimeMillis());
		params.put("languageId", 0);
		params.put("timezone", 28800);
		params.put("format", 1);
		params.put("type", 2);

	}

}
