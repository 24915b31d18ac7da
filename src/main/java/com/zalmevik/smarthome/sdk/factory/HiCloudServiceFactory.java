/*
 * Hands out a WgApiService built from the given HiSDKInfo, and returns null instead of calling
 * WgApiService.getInstance when no info is given.
 */
package com.zalmevik.smarthome.sdk.factory;

import com.zalmevik.smarthome.sdk.bean.global.HiSDKInfo;
import com.zalmevik.smarthome.sdk.service.WgApiService;

/**
 * @Description:HiCloudService工厂，根据配置信息，从中获取到WgApiService
 */
public class HiCloudServiceFactory {

    public static WgApiService getWgApiService(HiSDKInfo info) {
        if (info == null) {
            return null;
        }
        return WgApiService.getInstance(info);
    }

}
