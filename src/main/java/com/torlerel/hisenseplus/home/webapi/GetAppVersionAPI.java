/*
 * Request for app version information built on WebAPI: it supplies the request parameters and URL,
 * both chosen by the static isNewApi flag, and takes the base URL from shared preferences. The
 * response is accepted without being parsed.
 */
package com.torlerel.hisenseplus.home.webapi;

import android.content.Context;

import hz.webapi.WebAPI;

import java.util.HashMap;

import org.json.JSONException;

public class GetAppVersionAPI extends WebAPI
{
	/*是否使用新版接口*/
	public static boolean isNewApi = true;
	
	private String data;
	

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public GetAppVersionAPI(Context context) {
		super(context);
	}
	
	@Override
	protected void getParams(HashMap<String, Object> map) {
		super.getParams(map);
		
		// Clearing after super.getParams means only the parameters below are sent.
		map.clear();
		if(isNewApi)
		{
			// The new API takes integer values; the old API takes string values under upper-case
			// keys.
			map.put("appCode", 0);
			map.put("sysType", 0);
		}
		else {
			map.put("APP_TYPE", "0");
			map.put("SYS_TYPE", "0");
		}
		
	}
	
	@Override
	protected String getURL() {
		// The path is appended with no separator, so the stored base URL must end with "/", as the
		// fallback does.
		String appUrl = getContext().getSharedPreferences("appUrl",
				Context.MODE_PRIVATE).getString("appUrl",  "https://app.example/");
		if(isNewApi)
		{
			return appUrl + "xwj-sys-ota/otaManage/getAppVersion";
		}
		else{
			return appUrl + "hisense-systemServer/app/owner/getAppVersion.do";
		}
	}
	
	@Override
	protected boolean analysisOutput(String output) throws JSONException {
		// Returns true for any output without reading it.
		return true;
	}

}
