/*
 * Holds a device status message's status, wifi id, device id and parse status, filled by
 * parseContentMsg from the content JSON after the base class parses it.
 */
package com.torlerel.hisenseplus.home.smartutil;

import org.json.JSONObject;

/**
 * 设备状态信息
 */
public class DevStatusMsg extends PullRespBaseMsg {
    private String TAG = DevStatusMsg.class.getSimpleName();
    private String mStatus;
    private String mWifiid;
    private String mDeviceId;
    /**
     * Has no setter, so only parseContentMsg assigns it.
     */
    private String mParseStatus;

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setWifiid(String wifiid) {
        this.mWifiid = wifiid;
    }
    public String getWifiid() {
        return mWifiid;
    }

    public void setDeviceid(String deviceId) {
        this.mDeviceId = deviceId;
    }
    public String getDeviceid() {
        return mDeviceId;
    }

    public String getParseStatus() {
        return mParseStatus;
    }


    @Override
    public boolean parseContentMsg(String content) {
        super.parseContentMsg(content);

        try {
            JSONObject json = new JSONObject(content);
            mStatus = CommUtil.getString(json, "status");
            mWifiid = CommUtil.getString(json, "wifiid");
            mDeviceId = CommUtil.getString(json, "deviceid");
            // Any absent key leaves its field null, and invalid JSON leaves all four fields
            // unchanged while true is still returned.
            mParseStatus = CommUtil.getString(json, "parse_status");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
