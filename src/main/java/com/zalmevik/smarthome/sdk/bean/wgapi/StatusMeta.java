package com.zalmevik.smarthome.sdk.bean.wgapi;

import java.io.Serializable;
import java.util.List;

/**
 * How to read one status value: paramType 1 and 2 name it by its StatusParmMeta, 3 is a number
 * with the unit unitFlag.
 */
public class StatusMeta implements Serializable {
    private static final long serialVersionUID = 1L;
    private int statusValue;
    private int paramType;
    private String unitFlag;
    private List<StatusParmMeta> statusParmMetaList;

    public int getStatusValue() {
        return statusValue;
    }

    public int getParamType() {
        return paramType;
    }

    public String getUnitFlag() {
        return unitFlag;
    }

    public List<StatusParmMeta> getStatusParmMetaList() {
        return statusParmMetaList;
    }
}
