/*
 * Holds a gateway-status reply: a list of GwStatusMeta entries alongside the raw status text in
 * originalData. Both fields are set and read through plain accessors with no checks.
 */
package com.zalmevik.smarthome.sdk.bean.wgapi;

import com.zalmevik.smarthome.sdk.bean.global.BaseInfo;

import java.util.List;

/**  
 * @Description:获取网关状态的回复实体 
 */
public class GwStatusMetaReply extends BaseInfo {
    private static final long serialVersionUID = -967274195737683949L;
    // gwstatusMeta
    private List<GwStatusMeta> gwstatusMetaList;

    // 网关状态数据
    private String originalData;

    /**
     * @return the gwstatusMeta
     */
    public List<GwStatusMeta> getGwStatusMetaList() {
        // Returns the stored list itself, so changes a caller makes to it alter this reply; it is
        // null until set.
        return gwstatusMetaList;
    }

    /**
     * @param gwstatusMetaList
     */
    public void setGwStatusMetaList(List<GwStatusMeta> gwstatusMetaList) {
        this.gwstatusMetaList = gwstatusMetaList;
    }

    public String getOriginalData() {
        return originalData;
    }

    public void setOriginalData(String str) {
        this.originalData = str;
    }

}
