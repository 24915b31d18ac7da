/*
 * Builds the request for the endpoint given by getURL from a scene id plus the access token,
 * current time and fixed settings, all added after the base parameters in getParams.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

public class DeleteSceneAPI extends SmartBaseWebAPI {

    private int sceneId;

	public DeleteSceneAPI(Context context) {
		super(context);
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);
		
		// sceneId is an int field, so it is sent as 0 if setSceneId was never called.
		params.put("sceneId", sceneId);
		params.put("accessToken", MyApplication.reply.getToken());
        params.put("version","8.0");
        long timeStamp = System.currentTimeMillis();
        params.put("timeStamp",timeStamp);
        params.put("languageId",0);
        params.put("timezone",28800);
        params.put("format",1);
        params.put("type",2);
	}

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Success is reported without reading the response.
     */
    @Override
	protected boolean analysisOutput(String jsonString) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api-wg.smarthome.example/wg/ss/deleteScene";
	}
}
