/*
 * Wraps a list of WifiStatus entries for a reply; the accessors are named wifiStatusList, though
 * the field is wifiListStatus.
 */
package com.zalmevik.smarthome.sdk.bean.wgapi;

import com.zalmevik.smarthome.sdk.bean.global.BaseInfo;

import java.util.List;

/**  
 * @Description: 获取wifi状态列表的回复实体类
 */
public class WifiStatusListReply extends BaseInfo {

    private static final long serialVersionUID = 4139234204605064939L;

    private List<WifiStatus> wifiListStatus;

    /**
     * 返回wifi状态列表
     */
    public List<WifiStatus> getWifiStatusList() {
        return wifiListStatus;
    }

    /**
     * 设置wifi状态列表
     */
    public void setWifiStatusList(List<WifiStatus> wifiStatusList) {
        // Stores the given list by reference, null included.
        this.wifiListStatus = wifiStatusList;
    }
}
