package com.zalmevik.smarthome.sdk.bean.wgapi;

import java.io.Serializable;

/**
 * One gateway status description of GwStatusMetaReply.
 */
public class GwStatusMeta implements Serializable {
    private static final long serialVersionUID = 1L;
}
