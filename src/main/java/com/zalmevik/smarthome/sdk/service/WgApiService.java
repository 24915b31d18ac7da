/*
 * Binds one HiSDKInfo to a service object; getInstance builds a new object on every call, so there
 * is no shared instance.
 */
package com.zalmevik.smarthome.sdk.service;

import com.zalmevik.smarthome.sdk.bean.global.HiSDKInfo;

/**
 * The smart-home API service for one HiSDKInfo.
 */
public class WgApiService {
    private final HiSDKInfo info;

    private WgApiService(HiSDKInfo info) {
        this.info = info;
    }

    public static WgApiService getInstance(HiSDKInfo info) {
        return new WgApiService(info);
    }
}
