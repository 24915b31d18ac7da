/*
 * Builds the request for the endpoint given by getURL from a numeric home id plus the access
 * token, current time and fixed settings added after the base parameters.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

public class GetConditionManulSceneListAPI extends SmartBaseWebAPI {

    private int homeId;

	public GetConditionManulSceneListAPI(Context context) {
		super(context);
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);
		
		// homeId goes in as a boxed Integer, not as text; GetHomeDeviceListAPI sends the same kind
		// of id as a string.
		params.put("homeId", homeId);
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

    /**
     * The response text is ignored and true returned.
     */
    @Override
	protected boolean analysisOutput(String jsonString) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api-wg.smarthome.example/wg/ss/getConditionManulSceneList";
	}
}
