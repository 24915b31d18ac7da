package com.zalmevik.smarthome.sdk.bean.wgapi;

import com.zalmevik.smarthome.sdk.bean.global.BaseInfo;

/**
 * Reply about the sleep curves a device may use.
 */
public class AvailableSleepCurveReply extends BaseInfo {
    private static final long serialVersionUID = 1L;
}
