/*
 * Carries the home id returned after saving home information; homeId is a primitive long, so it
 * reads 0 until set.
 */
package com.zalmevik.smarthome.sdk.bean.wgapi;

import com.zalmevik.smarthome.sdk.bean.global.BaseInfo;

/**  
 * @Description:保存家庭信息回复实体类 
 */
public class SaveHomeInfoReply extends BaseInfo {
    private static final long serialVersionUID = 1991434583108556956L;
    private long homeId;

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }
}
