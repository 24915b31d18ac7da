package com.zalmevik.smarthome.sdk.bean.wgapi;

import java.io.Serializable;

/**
 * The name of one value of a status.
 */
public class StatusParmMeta implements Serializable {
    private static final long serialVersionUID = 1L;
    private int parmValue;
    private String parmName;

    public int getParmValue() {
        return parmValue;
    }

    public String getParmName() {
        return parmName;
    }
}
