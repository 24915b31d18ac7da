package com.zalmevik.smarthome.sdk.bean.global;

/**
 * Settings a WgApiService is made from.
 */
public class HiSDKInfo {
}
