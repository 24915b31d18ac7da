/*
 * Holds a command response's status, wifi id, device id and function code, read from the message
 * content after the base class has processed it.
 */
package com.torlerel.hisenseplus.home.smartutil;

import org.json.JSONObject;

/**
 * 控制命令应答消息
 */
public class CommandRespMsg extends PullRespBaseMsg {
    private String TAG = CommandRespMsg.class.getSimpleName();
    private String mFunctionCode;
    private String mStatus;
    private String mWifiid;
    private String mDeviceId;


    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getWifiid() {
        return mWifiid;
    }

    public void setWifiid(String wifiid) {
        this.mWifiid = wifiid;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceid) {
        this.mDeviceId = deviceid;
    }

    public String getFunctionCode() {
        return mFunctionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.mFunctionCode = functionCode;
    }

    @Override
    public boolean parseContentMsg(String content) {
        // The base class parses the same content first; its return value is ignored here.
        super.parseContentMsg(content);

        try {
            JSONObject json = new JSONObject(content);
            // Keys are matched exactly, including the camel-case functionCode beside the lowercase
            // others; a missing key stores null.
            mStatus = CommUtil.getString(json, "status");
            mWifiid = CommUtil.getString(json, "wifiid");
            mDeviceId = CommUtil.getString(json, "deviceid");
            mFunctionCode = CommUtil.getString(json, "functionCode");
        } catch (Exception e) {
            // If content is not valid JSON, no field is assigned and earlier values remain; the
            // method still returns true.
            e.printStackTrace();
        }

        return true;
    }
}
