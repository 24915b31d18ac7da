/*
 * Message subtype whose content JSON carries a warning string plus wifi and device ids, read by
 * parseContentMsg once the base header parse finds non-null content.
 */
package com.torlerel.hisenseplus.home.smartutil;

import org.json.JSONObject;

public class WarningMsg extends PullRespBaseMsg {

    private String TAG = WarningMsg.class.getSimpleName();

    private String mWarning;
    private String mWifiid;
    private String mDeviceid;

    public void setWarning(String warning) {
        this.mWarning = warning;
    }

    public String getWarning() {
        return mWarning;
    }

    public void setWifiid(String wifiid) {
        this.mWifiid = wifiid;
    }
    public String getWifiid() {
        return mWifiid;
    }

    public void setDeviceid(String deviceid) {
        this.mDeviceid = deviceid;
    }

    public String getDeviceid() {
        return mDeviceid;
    }
    
    /**
     * Unlike PureTextMsg it does not call the base hook, which only returns true anyway.
     */
    @Override
    public boolean parseContentMsg(String text) {
        try{
            JSONObject object=new JSONObject(text);
            mWarning = CommUtil.getString(object,"warning");
            mWifiid = CommUtil.getString(object,"wifiid");
            mDeviceid = CommUtil.getString(object,"deviceid");
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
}
