/*
 * Fetches the status of the Wi-Fi ids packed into one string, which getParams URL-encodes as UTF-8
 * and sends with the token from MyApplication.reply and the fixed fields, accepting any non-empty
 * reply.
 */
package com.torlerel.hisenseplus.home.smartwebapi;

import android.content.Context;

import com.torlerel.hisenseplus.home.base.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

public class GetWifiListStatusAPI extends SmartBaseWebAPI {
	public GetWifiListStatusAPI(Context context) {
		super(context);
	}
	public String getWifiIdList() {
		return wifiIdList;
	}

	public void setWifiIdList(String wifiIdList) {
		this.wifiIdList = wifiIdList;
	}
	public String wifiIdList;

	@Override
	protected boolean analysisOutput(String json) throws JSONException {
		return true;
	}

	@Override
	protected String getURL() {
		return "https://api.smarthome.example/wg/ctl/getWifiListStatus";
	}

	@Override
	protected void getParams(HashMap<String, Object> params) {
		super.getParams(params);
		try {
			// A null wifiIdList makes URLEncoder.encode throw NullPointerException, which this
			// catch does not handle; if the encoding exception were thrown, the key would simply
			// be missing from the map.
			params.put("wifiIdList", URLEncoder.encode(wifiIdList,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("accessToken", MyApplication.reply.getToken());
		params.put("version", "8.0");
		params.put("timeStamp", System.currentTimeMillis());
		params.put("languageId", 0);
		params.put("timezone", 28800);
		params.put("format", 1);
		params.put("type", 2);

	}

}
