/*
 * Builds the request for the endpoint given by getURL from a device-list string. getParams
 * URL-encodes it as UTF-8 before adding it with the access token, current time and fixed settings.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

public class GetDeviceLogicStatusListAPI extends SmartBaseWebAPI {

    private String deviceList;

	public GetDeviceLogicStatusListAPI(Context context) {
		super(context);
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);

		try {
			// The value is form-encoded here, e.g. "a b&c" becomes "a+b%26c".
			params.put("deviceList", URLEncoder.encode(deviceList,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("accessToken", MyApplication.reply.getToken());
        params.put("version","8.0");
        long timeStamp = System.currentTimeMillis();
        params.put("timeStamp",timeStamp);
        params.put("languageId",0);
        params.put("timezone",28800);
        params.put("format",1);
        params.put("type",2);
	}

    public String getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(String deviceList) {
        this.deviceList = deviceList;
    }

    @Override
	protected boolean analysisOutput(String jsonString) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api-wg.smarthome.example/wg/ctl/getDeviceLogicStatusList";
	}

}
