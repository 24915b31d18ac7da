package com.zalmevik.smarthome.sdk.bean.wgapi;

import java.io.Serializable;

/**
 * One Wi-Fi module's state of WifiStatusListReply.
 */
public class WifiStatus implements Serializable {
    private static final long serialVersionUID = 1L;
}
