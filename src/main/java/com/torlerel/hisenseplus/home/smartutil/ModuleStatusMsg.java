/*
 * Holds a wifi module's online status and wifi id, read from the message content after the base
 * class parses it.
 */
package com.torlerel.hisenseplus.home.smartutil;

import org.json.JSONObject;

/**
 * wifi消息
 */
public class ModuleStatusMsg extends PullRespBaseMsg {
    private String TAG = ModuleStatusMsg.class.getSimpleName();

    private int mOnlineStatus;
    private String mWifiid;


    public ModuleStatusMsg() {
    }

    public void setOnlineStatus(int status) {
        this.mOnlineStatus = status;
    }

    public int getOnlineStatus() {
        return mOnlineStatus;
    }

    public void setWifiid(String wifiid) {
        this.mWifiid = wifiid;
    }
    public String getWifiid() {
        return mWifiid;
    }

    @Override
    public boolean parseContentMsg(String content) {
        super.parseContentMsg(content);

        try {
            JSONObject json = new JSONObject(content);
            // A missing or non-integer "onlinestats" value stores -1, which
            // MsgUtils.changeOnlineInfo reports as "offline", as it does any value other than 1.
            mOnlineStatus = CommUtil.getInt(json, "onlinestats");
            mWifiid = CommUtil.getString(json, "wifiid");
        } catch (Exception e) {
            e.printStackTrace();
        }


        return true;
    }
}
